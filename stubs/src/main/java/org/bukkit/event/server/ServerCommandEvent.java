/* Stand-in of the Bukkit API (not Bukkit): only the members the plugin calls. */
package org.bukkit.event.server;

public class ServerCommandEvent {
    private final String command;

    /** The command is the line as the console typed it, without a slash. */
    public ServerCommandEvent(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
