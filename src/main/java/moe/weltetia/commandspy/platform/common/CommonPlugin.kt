/*
 * Exposes plugin metadata, platform and data directory, and loads a config file from a path as
 * JSON.
 */
package moe.weltetia.commandspy.platform.common

import com.google.gson.JsonObject
import java.io.File

interface CommonPlugin {
    val version: String
    val pluginName: String
    val platform: CommonPlatform
    val dataDirectory: File
    fun prepareAndLoadConfig(path: String): JsonObject
}
