/* Stand-in of the Bukkit API (not Bukkit): only the members the plugin calls. */
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
