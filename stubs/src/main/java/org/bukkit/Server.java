/* Stand-in of the Bukkit API (not Bukkit): only the members the plugin calls. */
package org.bukkit;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;

public interface Server {
    PluginManager getPluginManager();

    PluginCommand getPluginCommand(String name);

    String getVersion();

    boolean getOnlineMode();

    ConsoleCommandSender getConsoleSender();
}
