package moe.weltetia.commandspy.net.update

import com.google.gson.JsonObject
import moe.weltetia.commandspy.util.AnnotationConfig
import moe.weltetia.commandspy.util.ConfigInclude

/**
 * One entry of the update list: what applies to that version.
 */
class VersionEntry(it: JsonObject) : AnnotationConfig() {
    @ConfigInclude @JvmField var version = ""
    @ConfigInclude @JvmField var hasBugs = false
    @ConfigInclude @JvmField var bugsDescription = ""
    @ConfigInclude @JvmField var hasUpdate = false
    @ConfigInclude @JvmField var isAhead = false

    init {
        load(it)
    }
}
