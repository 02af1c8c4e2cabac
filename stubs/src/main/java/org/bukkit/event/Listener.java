/* Stand-in of the Bukkit API (not Bukkit): only the members the plugin calls. */
package org.bukkit.event;

public interface Listener {
}
