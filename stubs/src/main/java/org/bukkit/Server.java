// Stand-in of the Minecraft server, not the real host: it loads the plug-in jars in plugins/,
// runs their tasks at 20 ticks a second on one main thread, and takes console lines (README.md).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server implements PluginManager, BukkitScheduler {
    private static final List<String> LISTS = List.of("played", "whitelist", "ops", "bans");
    private final File stateFile;
    private final PrintStream out;
    private final Logger logger = Logger.getLogger("");
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Registered> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<UUID, Person> online = new LinkedHashMap<>();
    /** Kept in server.yml: known names by uuid, and the lists played, whitelist, ops and bans. */
    private final Map<String, String> names = new TreeMap<>();
    private final Map<String, Set<String>> lists = new TreeMap<>();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            out.println(message);
        }

        public boolean hasPermission(String permission) {
            return true;
        }

        public String getName() {
            return "CONSOLE";
        }
    };
    private long currentTick;
    private boolean running = true;

    private record Registered(Plugin plugin, Listener listener, Method method, EventHandler handler) {
    }

    private static final class Task {
        final Plugin plugin;
        final Runnable runnable;
        final long period;
        long next;

        Task(Plugin plugin, Runnable runnable, long next, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }
    }

    /** Starts a server in folder: its state from server.yml, then every jar in plugins/, enabled. */
    @SuppressWarnings("unchecked")
    public Server(File folder, PrintStream out) {
        this.out = out;
        this.stateFile = new File(folder, "server.yml");
        Bukkit.server = this;
        for (Handler handler : logger.getHandlers()) logger.removeHandler(handler);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                String name = record.getLoggerName();
                out.println("[" + record.getLevel() + "] " + (name == null || name.isEmpty() ? "" : "[" + name + "] ") + record.getMessage());
                if (record.getThrown() != null) record.getThrown().printStackTrace(out);
            }

            public void flush() {
            }

            public void close() {
            }
        });
        if (stateFile.isFile()) {
            try (Reader reader = Files.newBufferedReader(stateFile.toPath())) {
                Map<String, Object> state = new Yaml().load(reader);
                names.putAll((Map<String, String>) state.get("names"));
                for (String key : LISTS) list(key).addAll((List<String>) state.get(key));
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Could not read " + stateFile, e);
            }
        }
        // PlaceholderAPI is always present here, with no jar, whereas a Bukkit server has it only
        // when that plug-in is installed, so an expansion's register always succeeds.
        plugins.put("PlaceholderAPI", new PlaceholderAPI());
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) load(jar);
        }
        logger.info("Done: " + plugins.keySet() + " loaded");
    }

    private void load(File jar) {
        try (JarFile jarFile = new JarFile(jar)) {
            PluginDescriptionFile description = new PluginDescriptionFile(jarFile.getInputStream(jarFile.getEntry("plugin.yml")));
            ClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader());
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
            plugin.init(this, description, new File(jar.getParentFile(), description.getName()), jar);
            for (String command : description.getCommands().keySet()) commands.put(command.toLowerCase(), new PluginCommand());
            plugins.put(description.getName(), plugin);
            logger.info("Enabling " + description.getName() + " v" + description.getVersion());
            // onEnable follows each load at once, with no onLoad call and no dependency order,
            // jars going in file-name order. Bukkit calls onLoad on every plug-in before it
            // enables any.
            plugin.onEnable();
        } catch (Exception | LinkageError e) {
            logger.log(Level.SEVERE, "Could not load " + jar, e);
        }
    }

    private Set<String> list(String key) {
        return lists.computeIfAbsent(key, k -> new TreeSet<>());
    }

    private void saveState() {
        YamlConfiguration state = new YamlConfiguration();
        state.set("names", names);
        for (String key : LISTS) state.set(key, new ArrayList<>(list(key)));
        try {
            state.save(stateFile);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + stateFile, e);
        }
    }

    /** A player online now (names match whatever their case), or null. */
    private Person onlinePlayer(String name) {
        return online.values().stream().filter(person -> person.name.equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** As on an offline-mode server, a name always gives the same uuid; a known name keeps its case. */
    public OfflinePlayer getOfflinePlayer(String name) {
        Person person = onlinePlayer(name);
        if (person != null) return person;
        String known = names.values().stream().filter(name::equalsIgnoreCase).findFirst().orElse(name);
        return new Person(UUID.nameUUIDFromBytes(("OfflinePlayer:" + known).getBytes(StandardCharsets.UTF_8)), known);
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Person person = online.get(uuid);
        return person != null ? person : new Person(uuid, names.get(uuid.toString()));
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(online.values());
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    public BanList getBanList(BanList.Type type) {
        return target -> list("bans").contains(target.toLowerCase());
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null) handlers.add(new Registered(plugin, listener, method, handler));
        }
        handlers.sort(Comparator.comparing(registered -> registered.handler().priority()));
    }

    /** Calls each handler whose parameter takes the event, in priority order. */
    private void callEvent(Object event) {
        for (Registered registered : new ArrayList<>(handlers)) {
            // ignoreCancelled is never checked, so a handler that asks to skip cancelled events
            // still gets them, unlike on Bukkit.
            if (!registered.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                registered.method().invoke(registered.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                logger.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + registered.plugin().getName(), e);
            }
        }
    }

    @Override
    public void runTask(Plugin plugin, Runnable task) {
        runTaskTimer(plugin, task, 1, 0);
    }

    /** A period of 0 or less runs the task once. */
    @Override
    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, currentTick + Math.max(1, delay), period));
    }

    /** One tick: runs each task that is due; a task added now waits for a later tick. */
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.next > currentTick || !tasks.contains(task)) continue;
            if (task.period > 0) task.next += task.period;
            else tasks.remove(task);
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                logger.log(Level.SEVERE, "Task of " + task.plugin.getName() + " failed", e);
            }
        }
    }

    /** Runs one console line; README.md lists them. */
    public void dispatch(String line) {
        String[] words = line.split(" ", 3);
        try {
            switch (words[0]) {
                case "" -> { }
                // join admits a banned player or one off the whitelist and fires no login or join
                // event, whereas a Bukkit server checks bans at login, and the whitelist when it
                // is on.
                case "join" -> join(words[1], words.length > 2 ? Integer.parseInt(words[2].trim()) : 0);
                // quit fires no quit event here, unlike a Bukkit server.
                case "quit" -> {
                    Person person = onlinePlayer(words[1]);
                    if (person != null && online.remove(person.uuid) != null) out.println(person.name + " left the game");
                }
                case "op" -> {
                    list("ops").add(getOfflinePlayer(words[1]).getUniqueId().toString());
                    saveState();
                    out.println("Made " + words[1] + " a server operator");
                }
                case "as", "tab" -> {
                    Person person = onlinePlayer(words[1]);
                    if (person == null) out.println(words[1] + " is not online");
                    else if (words[0].equals("as")) runCommand(person, words[2]);
                    else tabComplete(person, words[2]);
                }
                case "ban" -> {
                    list("bans").add(words[1].toLowerCase());
                    saveState();
                    out.println("Banned " + words[1]);
                    Person person = onlinePlayer(words[1]);
                    if (person != null) person.kickPlayer("You are banned from this server.");
                }
                case "papi" -> {
                    String[] parse = words[2].split(" ", 2);
                    out.println(((PlaceholderAPI) plugins.get("PlaceholderAPI")).setPlaceholders(getOfflinePlayer(parse[0]), parse[1]));
                }
                case "whitelist" -> {
                    List<String> whitelisted = list("whitelist").stream().map(names::get).collect(Collectors.toList());
                    out.println("There are " + whitelisted.size() + " whitelisted players: " + String.join(", ", whitelisted));
                }
                case "stop" -> stop();
                default -> runCommand(console, line);
            }
        } catch (RuntimeException e) {
            out.println("Could not run '" + line + "': " + e);
        }
    }

    private void join(String name, int secondsPlayed) {
        Person person = (Person) getOfflinePlayer(name);
        if (person.isOnline()) return;
        person.secondsPlayed = secondsPlayed;
        online.put(person.uuid, person);
        names.put(person.uuid.toString(), person.name);
        list("played").add(person.uuid.toString());
        saveState();
        out.println(person.name + " joined the game");
    }

    private void runCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split(" ");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "'", e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
    }

    /** A trailing space asks for the next argument. */
    private void tabComplete(Person person, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        List<String> completions = command == null ? List.of()
                : command.tabComplete(person, words[0], Arrays.copyOfRange(words, 1, words.length));
        out.println(completions);
    }

    /** Cancels each plug-in's tasks and handlers, disables it, and keeps the state. */
    public void stop() {
        if (!running) return;
        running = false;
        List<Plugin> loaded = new ArrayList<>(plugins.values());
        Collections.reverse(loaded);
        for (Plugin plugin : loaded) {
            tasks.removeIf(task -> task.plugin == plugin);
            handlers.removeIf(registered -> registered.plugin() == plugin);
            if (!(plugin instanceof JavaPlugin javaPlugin)) continue;
            logger.info("Disabling " + plugin.getName());
            try {
                javaPlugin.onDisable();
            } catch (RuntimeException e) {
                logger.log(Level.SEVERE, "Error disabling " + plugin.getName(), e);
            }
        }
        saveState();
    }

    /** Starts a server in the folder given, or this one, and reads console lines until stop or the input ends. */
    public static void main(String[] args) throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (IOException ignored) {
                // The end of input stops the server all the same.
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        Server server = new Server(new File(args.length > 0 ? args[0] : "."), System.out);
        reader.start();
        long nextTick = System.nanoTime();
        while (server.running) {
            // At most one console line a tick, so that lines typed ahead still see the tasks before them.
            String line = lines.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line != null) server.dispatch(line);
            TimeUnit.NANOSECONDS.sleep(nextTick - System.nanoTime());
            if (server.running) server.tick();
            nextTick += TimeUnit.MILLISECONDS.toNanos(50);
        }
        System.exit(0);
    }

    /** A player, online or not; the state it reads and writes is the server's. */
    private final class Person implements Player {
        private final UUID uuid;
        private final String name;
        private int secondsPlayed;

        Person(UUID uuid, String name) {
            this.uuid = uuid;
            this.name = name;
        }

        public UUID getUniqueId() {
            return uuid;
        }

        public String getName() {
            return name;
        }

        public boolean isOnline() {
            return online.containsKey(uuid);
        }

        public boolean hasPlayedBefore() {
            return list("played").contains(uuid.toString());
        }

        public Player getPlayer() {
            return online.get(uuid);
        }

        public boolean isWhitelisted() {
            return list("whitelist").contains(uuid.toString());
        }

        /** The whitelist keeps the name too, as a server's whitelist does. */
        public void setWhitelisted(boolean value) {
            if (value) {
                list("whitelist").add(uuid.toString());
                if (name != null) names.put(uuid.toString(), name);
            } else {
                list("whitelist").remove(uuid.toString());
            }
            saveState();
        }

        /** An op has every permission, any other player none. */
        public boolean hasPermission(String permission) {
            // Permissions that default to true for everyone are not granted to non-ops here,
            // unlike on Bukkit.
            return list("ops").contains(uuid.toString());
        }

        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        public int getStatistic(Statistic statistic) {
            // The statistic asked for is ignored: every one gives the seconds from join times 20,
            // fixed while online. A Bukkit server keeps each statistic apart and keeps counting
            // play time.
            return secondsPlayed * 20;
        }

        public void kickPlayer(String message) {
            // The player leaves whatever the handlers did with the event, and no quit event
            // follows, whereas on Bukkit a cancelled kick keeps the player online.
            callEvent(new PlayerKickEvent(this));
            out.println(name + " was kicked: " + message);
            online.remove(uuid);
        }
    }
}
