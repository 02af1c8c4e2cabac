/* Stand-in of the Bukkit API (not Bukkit): only the members the plugin calls. */
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    UUID getUniqueId();

    String getDisplayName();

    InetSocketAddress getAddress();

    Location getLocation();
}
