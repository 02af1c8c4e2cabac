/* Stand-in of the Bukkit API (not Bukkit): only the members the plugin calls. */
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
