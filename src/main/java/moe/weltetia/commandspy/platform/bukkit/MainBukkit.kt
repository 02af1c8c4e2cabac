/*
 * Bukkit plugin entry point implementing CommonPlugin for the shared Main. onEnable registers
 * EventListener and the commandspy executor before starting Main and metrics. It also holds the
 * Player-to-entity cache used by getPlayer and loads JSON configs from the data folder.
 */
package moe.weltetia.commandspy.platform.bukkit

import java.io.File
import java.io.FileReader
import moe.weltetia.commandspy.Main
import moe.weltetia.commandspy.platform.common.CommonCommandEntity
import moe.weltetia.commandspy.platform.common.CommonPlatform
import moe.weltetia.commandspy.platform.common.CommonPlugin
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.bukkit.Bukkit
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.plugin.java.JavaPlugin

class MainBukkit : JavaPlugin(), CommonPlugin {
    override val pluginName: String
        get() = description.name

    override val version: String
        get() = description.version

    override val dataDirectory: File
        get() = dataFolder

    override fun onEnable() {
        Bukkit.getServer().pluginManager.registerEvents(EventListener(this), this)
        Bukkit.getServer().getPluginCommand("commandspy").executor = this
        main.onEnable()
        MetricsBukkit(this).start()
    }

    override fun onDisable() {
        main.onDisable()
    }

    val playerMap: HashMap<Player, CommandEntityBukkit> = HashMap()

    override val platform: CommonPlatform = PlatformBukkit()
    /**
     * Properties initialize in declaration order during construction, so all of them exist before
     * Bukkit calls onEnable and platform is set before Main(this) is built.
     */
    val main = Main(this)

    override fun prepareAndLoadConfig(path: String): JsonObject {
        val configFile = File(dataDirectory, path)
        // createNewFile returns true only when the file was absent and has now been created, so a
        // new file yields an empty JsonObject instead of being parsed.
        if (configFile.createNewFile()) {
            return JsonObject()
        } else {
            return FileReader(configFile).use { Gson().fromJson<JsonObject>(it, JsonObject::class.java) }
        }
    }

    /**
     * Wraps the sender in a new CommandEntityBukkit on each call instead of using getPlayer's
     * cache.
     */
    override fun onCommand(sender: CommandSender, cmd: Command, label: String, args: Array<out String>)
            = main.commands.onCommand(CommandEntityBukkit(sender), args)


    // Reuses the cached entity for this player, creating one on first use
    fun getPlayer(player: Player) : CommonCommandEntity =
            playerMap.getOrPut(player) { CommandEntityBukkit(player) }


}
