/* Stand-in of the Bukkit API (not Bukkit): only the members the plugin calls. */
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);

    String getName();
}
