/* Stand-in of the Bukkit API (not Bukkit): only the members the plugin calls. */
package org.bukkit.plugin;

/** What the server read of the plugin's plugin.yml. */
public class PluginDescriptionFile {
    private final String name;
    private final String version;

    public PluginDescriptionFile(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
