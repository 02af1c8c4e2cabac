/*
 * Holds the plugin's shared services and runs their lifecycle. The wrapper plugin supplies
 * platform, console and data directory, and each service is built with a reference back to this
 * instance. Enabling loads config.json and rule groups, starts an update check that reports to the
 * console, then registers console and database as group watchers; disabling writes both back.
 */
package moe.weltetia.commandspy

import java.io.File
import java.io.FileWriter
import java.io.InputStreamReader

import moe.weltetia.commandspy.net.update.Updates
import moe.weltetia.commandspy.platform.common.CommonCommandEntity
import moe.weltetia.commandspy.platform.common.CommonPlatform
import moe.weltetia.commandspy.platform.common.CommonPlugin
import moe.weltetia.commandspy.rules.RuleGroupManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Main instance.
 */
@Suppress("LeakingThis")
class Main(wrapperPlugin: CommonPlugin) {
    val platform: CommonPlatform
        get() = plugin.platform
    val console: CommonCommandEntity
        get() = plugin.platform.consoleEntity

    var plugin: CommonPlugin = wrapperPlugin
    var config = Config()
    /**
     * Properties initialize in order, so each service constructor gets a partly built instance
     * whose later services are still unset.
     */
    var groups = RuleGroupManager(this)
    var updates = Updates(this)
    var database = Database(this)
    var commands = Commands(this)

    /**
     * Starts the plugin.
     */
    fun onEnable() {
        // Runs first because the update fetch reads config.updateCheck.
        load()
        updates.fetch(console)
        groups.addWatcher(console)
        groups.addWatcher(database)
    }

    /**
     * Stops the plugin.
     */
    fun onDisable() {
        save()
    }

    /**
     * Saves all data.
     */
    fun save() {
        val file = File(plugin.dataDirectory, "config.json")
        val configJson = JsonObject()
        val stream = FileWriter(file)

        try {
            stream.use {
                config.save(configJson)
                Gson().toJson(configJson, stream)
                stream.flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        groups.saveGroups()
    }

    /**
     * Loads all data.
     */
    fun load() {
        plugin.dataDirectory.mkdirs()

        val file = File(plugin.dataDirectory, "config.json")

        try {
            // A missing file is created empty and the default Config kept; an existing one is
            // parsed.
            if (!file.createNewFile()) {
                config.load(InputStreamReader(file.inputStream()).use { JsonParser().parse(it) }.asJsonObject)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        groups.loadGroups()
    }
}
