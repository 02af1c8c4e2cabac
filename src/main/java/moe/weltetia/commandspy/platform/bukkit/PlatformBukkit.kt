/*
 * Implements the common platform on Bukkit. Each property asks the Bukkit server again on every
 * read, so the console entity is a new wrapper each time.
 */
package moe.weltetia.commandspy.platform.bukkit

import moe.weltetia.commandspy.platform.common.CommonCommandEntity
import moe.weltetia.commandspy.platform.common.CommonPlatform
import org.bukkit.Bukkit

class PlatformBukkit : CommonPlatform {
    override val version: String
        get() = Bukkit.getVersion()
    override val onlineAuth: Boolean
        get() = Bukkit.getOnlineMode()
    override val consoleEntity: CommonCommandEntity
        get() = CommandEntityBukkit(Bukkit.getConsoleSender())

    /**
     * Returns true only when Bukkit finds a plugin command registered under this name.
     */
    override fun hasCommand(commandName: String?): Boolean {
        return Bukkit.getPluginCommand(commandName) != null
    }
}
