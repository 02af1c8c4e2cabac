/*
 * Stand-in Bukkit server (not Bukkit): it does the host's part for one plugin and no more. It loads
 * the plugin jar as Bukkit does, fires events at the registered listeners in priority order, runs
 * the plugin's commands, and reads what players and the console do from standard input (README).
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Plays the server's part for one plugin. load reads plugin.yml, registers the plugin's commands,
 * then creates and enables the main class. handle turns each input line into an event fired
 * through call and, for command lines, hands the command to dispatch. stop disables the plugin.
 * The online players, registered listeners and commands are kept in maps and lists that all these
 * calls share.
 */
public class StandInServer implements Server, PluginManager {
    private final World world = new World("world");
    private final File pluginsFolder;
    private final PrintStream out;
    private final ConsoleCommandSender console = new Console();
    private final Map<String, Player> players = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private JavaPlugin plugin;

    /** Plugins get their data folders in pluginsFolder; every message is printed to out. */
    public StandInServer(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Arguments: the plugin jar. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("plugins"), System.out);
        server.load(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                server.handle(line);
            } catch (RuntimeException e) {
                System.out.println("Bad input line: " + e);
            }
        }
        server.stop();
    }

    /** Loads a plugin jar (or class folder) by its plugin.yml, creates its main class and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        // A plugin.yml without a commands section stops the load here with a NullPointerException,
        // unlike Bukkit, where commands are optional.
        for (String command : ((Map<String, Object>) description.get("commands")).keySet()) {
            commands.put(command, new PluginCommand(command));
        }
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(new PluginDescriptionFile(name, String.valueOf(description.get("version"))), new File(pluginsFolder, name));
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        plugin.onDisable();
    }

    /** Runs one line of input, as the README describes. */
    public void handle(String line) {
        line = line.trim();
        String[] words = line.split(" +");
        switch (words[0]) {
            case "" -> {
            }
            case "join" -> {
                Player player = new StandInPlayer(words[1], List.of(Arrays.copyOfRange(words, 2, words.length)));
                players.put(words[1], player);
                call(new PlayerJoinEvent(player));
            }
            case "as" -> {
                Player player = player(words[1]);
                String message = line.split(" +", 3)[2];
                call(new PlayerCommandPreprocessEvent(player, message));
                // The command runs with the message as typed, whatever the preprocess handlers
                // did. Bukkit instead dispatches the event's possibly changed message and skips it
                // when the event is cancelled.
                dispatch(player, message.substring(1));
            }
            case "sign" -> {
                String[] parts = line.split(" +", 6);
                String[] lines = Arrays.copyOf((parts.length > 5 ? parts[5] : "").split("\\|", -1), 4);
                Arrays.setAll(lines, i -> lines[i] == null ? "" : lines[i]);
                Location location = new Location(world, Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4]));
                call(new SignChangeEvent(new Block(location), player(parts[1]), lines));
            }
            case "quit" -> {
                call(new PlayerQuitEvent(player(words[1])));
                players.remove(words[1]);
            }
            default -> {
                call(new ServerCommandEvent(line));
                dispatch(console, line);
            }
        }
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }

    /** Calls every matching @EventHandler of the registered listeners, in priority order. */
    private void call(Object event) {
        List<Map.Entry<Method, Listener>> handlers = new ArrayList<>();
        for (Listener listener : listeners) {
            // Only public methods are searched, unlike Bukkit, which also finds private and
            // package-private handlers declared on the listener class.
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    handlers.add(Map.entry(method, listener));
                }
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.getKey().getAnnotation(EventHandler.class).priority()));
        for (Map.Entry<Method, Listener> handler : handlers) {
            try {
                handler.getKey().invoke(handler.getValue(), event);
            } catch (InvocationTargetException e) {
                System.err.println("Could not pass " + event.getClass().getSimpleName() + " to " + plugin.getDescription().getName());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Hands a command line to the executor of its plugin command. */
    private void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable e) {
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
            e.printStackTrace();
        }
    }

    @Override
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // The plugin argument is ignored, unlike Bukkit, which refuses registration by a plugin
        // that is not enabled.
        listeners.add(listener);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public boolean getOnlineMode() {
        // Always offline mode, whereas Bukkit returns the online-mode setting from
        // server.properties.
        return false;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /** The console holds every permission; its messages print as they are. */
    private class Console implements ConsoleCommandSender {
        @Override
        public void sendMessage(String message) {
            out.println(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    }

    /**
     * A player holds only the permissions given at join, has an offline-mode UUID, stands at a fixed
     * spot in world "world" and connects from the loopback address.
     */
    private class StandInPlayer implements Player {
        private final String name;
        private final List<String> permissions;

        StandInPlayer(String name, List<String> permissions) {
            this.name = name;
            this.permissions = permissions;
        }

        @Override
        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return permissions.contains(permission);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public String getDisplayName() {
            return name;
        }

        @Override
        public InetSocketAddress getAddress() {
            return new InetSocketAddress(InetAddress.getLoopbackAddress(), 50000);
        }

        @Override
        public Location getLocation() {
            return new Location(world, 0, 64, 0);
        }
    }
}
