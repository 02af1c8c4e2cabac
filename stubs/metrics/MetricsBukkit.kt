// Stand-in for the plugin's metrics service, which is not rebuilt here: start() sends nothing.
package moe.weltetia.commandspy.platform.bukkit

import org.bukkit.plugin.java.JavaPlugin

class MetricsBukkit(val plugin: JavaPlugin) {
    fun start() {}
}
