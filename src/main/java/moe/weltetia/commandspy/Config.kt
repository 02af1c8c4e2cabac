package moe.weltetia.commandspy

import moe.weltetia.commandspy.net.update.Updates
import moe.weltetia.commandspy.rules.meta.RuleEffect
import moe.weltetia.commandspy.util.AnnotationConfig
import moe.weltetia.commandspy.util.ConfigInclude

/**
 * Plugin settings, kept in config.json.
 */
class Config : AnnotationConfig() {
    @ConfigInclude @JvmField var updateCheck = true
    @ConfigInclude @JvmField var updateNotifyLevel = Updates.NotifyLevel.UPDATE
    @ConfigInclude @JvmField var defaultEffect = RuleEffect.EXCLUDE
    /**
     * JDBC URL of the event log; empty means an SQLite file in the plugin's data folder.
     */
    @ConfigInclude @JvmField var databaseUrl = ""
}
