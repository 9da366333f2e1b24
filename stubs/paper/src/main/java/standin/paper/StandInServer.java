// Stand-in server for Paper: loads plug-ins, ticks 20 times a second, runs console lines, prints what people see.
package standin.paper;

import java.io.*;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.locks.LockSupport;
import java.util.logging.*;
import java.util.stream.Stream;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;
import io.papermc.paper.plugin.configuration.PluginMeta;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.*;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.*;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.*;
import org.spongepowered.configurate.ConfigurationNode;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

public final class StandInServer implements Server, PluginManager, ServicesManager, Messenger, CommandMap, ScoreboardManager {
    /** The plug-ins this server stands in for, started only when asked. */
    static final Map<String, String> STAND_INS = Map.of("LuckPerms", "standin.paper.LuckPermsStandIn",
            "PlaceholderAPI", "me.clip.placeholderapi.PlaceholderAPIPlugin", "Vault", "net.milkbowl.vault.Vault");

    /** What a JavaPlugin is created with (Paper's plug-in class loader hands this over there). */
    public static final class Seed {
        private static final ThreadLocal<Seed> NEXT = new ThreadLocal<>();
        private final StandInServer server;
        private final Description meta;
        private final File dataFolder;
        private final Logger logger;
        private volatile boolean enabled;

        Seed(StandInServer server, Description meta) {
            this.server = server;
            this.meta = meta;
            this.dataFolder = server.runFolder.resolve("plugins").resolve(meta.getName()).toFile();
            this.logger = server.logger(meta.getName());
        }

        public static Seed take(Plugin plugin) {
            Seed seed = NEXT.get();
            if (seed == null) throw new IllegalStateException("only the stand-in server creates " + plugin.getClass());
            NEXT.remove();
            seed.server.seeds.put(plugin, seed);
            return seed;
        }

        public Server server() { return server; }
        public PluginMeta meta() { return meta; }
        public File dataFolder() { return dataFolder; }
        public Logger logger() { return logger; }
        public boolean enabled() { return enabled; }
    }

    /** plugin.yml: name, version, main, commands with aliases/permission/usage, permissions with defaults. */
    record Description(String getName, String getVersion, String getMainClass, Map<String, ConfigurationNode> commands,
                       List<Permission> permissions) implements PluginMeta {
        static Description read(InputStream in) throws IOException {
            var root = YamlConfigurationLoader.builder().source(() -> new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))).build().load();
            PermissionDefault fallback = Objects.requireNonNullElse(PermissionDefault.getByName(root.node("default-permission").getString("op")), PermissionDefault.OP);
            Map<String, ConfigurationNode> commands = new LinkedHashMap<>();
            root.node("commands").childrenMap().forEach((key, node) -> commands.put(key.toString(), node));
            List<Permission> permissions = new ArrayList<>();
            root.node("permissions").childrenMap().forEach((key, node) -> {
                Map<String, Boolean> children = new LinkedHashMap<>();
                if (node.node("children").isList()) node.node("children").childrenList().forEach(c -> children.put(c.getString(), true));
                node.node("children").childrenMap().forEach((child, value) -> children.put(child.toString(), value.getBoolean(true)));
                PermissionDefault value = PermissionDefault.getByName(node.node("default").getString(""));
                permissions.add(new Permission(key.toString(), null, value == null ? fallback : value, children));
            });
            return new Description(root.node("name").getString(), root.node("version").getString(), root.node("main").getString(), commands, permissions);
        }
    }

    /** What the server keeps of a player across sessions. */
    final class Record implements OfflinePlayer {
        final UUID id;
        final String name;
        final Map<String, Boolean> perms = new ConcurrentHashMap<>();
        volatile boolean op;
        ItemStack[] inventory = new ItemStack[41];
        ItemStack[] enderChest = new ItemStack[27];

        Record(UUID id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override public UUID getUniqueId() { return id; }
        @Override public String getName() { return name; }
        @Override public boolean isOnline() { return online.containsKey(id); }
        @Override public Player getPlayer() { return online.get(id); }
        @Override public boolean isOp() { return op; }
        @Override public void setOp(boolean value) { op = value; }
    }

    static final class Place implements World {
        private final String name;
        /**
         * Nothing here ever advances time, storm or thunder, so a world keeps whatever was set
         * across ticks in this stub, unlike Paper, which moves each world's clock forward every
         * tick.
         */
        private long time = 1000;
        private boolean storm;
        private boolean thundering;

        Place(String name) { this.name = name; }

        @Override public String getName() { return name; }
        @Override public long getTime() { return time; }
        @Override public void setTime(long time) { this.time = time; }
        @Override public boolean hasStorm() { return storm; }
        @Override public void setStorm(boolean storm) { this.storm = storm; }
        @Override public boolean isThundering() { return thundering; }
        @Override public void setThundering(boolean thundering) { this.thundering = thundering; }
    }

    /** A profile completes only for players this server has seen, with a texture made from the name. */
    final class Profile implements PlayerProfile {
        private UUID id;
        private String name;
        private final Set<ProfileProperty> properties = new LinkedHashSet<>();

        Profile(UUID id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override public String getName() { return name; }
        @Override public UUID getId() { return id; }
        @Override public Set<ProfileProperty> getProperties() { return properties; }
        @Override public boolean isComplete() { return id != null && name != null; }

        @Override
        public boolean complete(boolean textures) {
            // For a name or id this server has never seen, completion only reports whether both
            // fields were already given in this stub, unlike Paper, which looks the profile up
            // with Mojang's services.
            Record seen = id != null ? records.get(id) : name != null ? seen(name) : null;
            if (seen == null) return isComplete();
            id = seen.id;
            name = seen.name;
            if (textures && properties.stream().noneMatch(p -> p.getName().equals("textures"))) {
                // The textures property is a made-up value built from the name with a fixed
                // signature word, whereas Paper fills in the real skin data fetched from Mojang.
                String json = "{\"profileName\":\"" + name + "\",\"textures\":{\"SKIN\":{\"url\":\"http://textures.minecraft.net/texture/standin-" + name.toLowerCase(Locale.ROOT) + "\"}}}";
                properties.add(new ProfileProperty("textures", Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)), "standin"));
            }
            return true;
        }
    }

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {
    }

    private record Channel(Plugin plugin, String name, PluginMessageListener listener) {
    }

    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final java.util.function.Consumer<String> sink;
    final Path runFolder;
    private final Scheduler scheduler = new Scheduler(this);
    private final Board mainBoard = new Board();
    final Console console = new Console(this);
    private final Logger logger;
    private final Map<String, Place> worlds = new ConcurrentHashMap<>();
    final Map<UUID, StandInPlayer> online = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<UUID, Record> records = new ConcurrentHashMap<>();
    private final Map<String, Plugin> plugins = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<Plugin, Seed> seeds = new ConcurrentHashMap<>();
    final Map<String, Permission> permissions = new ConcurrentHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final List<RegisteredServiceProvider<?>> services = new CopyOnWriteArrayList<>();
    private final Map<Plugin, Set<String>> outgoing = new ConcurrentHashMap<>();
    private final List<Channel> incoming = new CopyOnWriteArrayList<>();
    private final Map<String, Command> knownCommands = new ConcurrentHashMap<>();
    private final Queue<Console.Line> lines = new ConcurrentLinkedQueue<>();
    private final Queue<CompletableFuture<Void>> finished = new ConcurrentLinkedQueue<>();
    private final Map<CompletableFuture<Void>, Long> timers = new HashMap<>();
    private final CompletableFuture<Void> stopped = new CompletableFuture<>();
    private CompletableFuture<?> busy = CompletableFuture.completedFuture(null);
    private Thread mainThread;
    volatile long tick;
    private volatile boolean running = true;

    private StandInServer(Path runFolder, java.util.function.Consumer<String> sink) {
        this.runFolder = runFolder;
        this.sink = sink;
        this.logger = logger("Server");
        for (String name : List.of("world", "world_nether", "world_the_end")) worlds.put(name, new Place(name));
    }

    // ---- starting, feeding and stopping: the command line and tests ----

    /** java standin.paper.StandInServer [--plugins LuckPerms,PlaceholderAPI,Vault] [run folder, default run/] [plugin.jar ...] */
    public static void main(String[] args) throws IOException {
        List<String> standIns = new ArrayList<>();
        List<Path> jars = new ArrayList<>();
        Path run = Path.of("run");
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--plugins") && i + 1 < args.length) standIns.addAll(List.of(args[++i].split(",")));
            else if (args[i].endsWith(".jar")) jars.add(Path.of(args[i]));
            else run = Path.of(args[i]);
        }
        StandInServer server = start(run, standIns, jars, System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        Thread.ofPlatform().daemon().start(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) server.lines.add(new Console.Line(line, new CompletableFuture<>()));
            } catch (IOException ignored) {
            }
            server.stop();
        });
        server.stopped.join();
        System.exit(0);
    }

    /**
     * Starts a server on the run folder with the named stand-in plug-ins and the plug-in jars; without jars, those
     * in {@code <run>/plugins/}, and without those the plugin.yml on the class path. Returns once all are enabled.
     */
    public static StandInServer start(Path runFolder, Collection<String> standIns, List<Path> jars, java.util.function.Consumer<String> sink) {
        StandInServer server = new StandInServer(runFolder.toAbsolutePath(), sink);
        Bukkit.setServer(server);
        CompletableFuture<Void> ready = new CompletableFuture<>();
        server.mainThread = new Thread(() -> server.loop(standIns, jars, ready), "Server thread");
        server.mainThread.start();
        ready.join();
        return server;
    }

    /** For tests: the plug-in from the class path's plugin.yml, with these stand-ins ("LuckPerms", ...). */
    public static StandInServer start(Path runFolder, String... standIns) {
        return start(runFolder, List.of(standIns), List.of(), line -> { });
    }

    /** Runs one console line (README, 004_torvaren) once the previous ones are done, and returns the lines it printed. */
    public List<String> run(String line) {
        int from = output.size();
        CompletableFuture<Void> done = new CompletableFuture<>();
        lines.add(new Console.Line(line, done));
        CompletableFuture.anyOf(done, stopped).orTimeout(2, TimeUnit.MINUTES).join();
        return output().subList(from, output.size());
    }

    /** Every line printed so far. */
    public List<String> output() {
        synchronized (output) {
            return new ArrayList<>(output);
        }
    }

    /** The console's "stop": disables the plug-ins and ends the main thread. */
    public void stop() {
        if (!stopped.isDone()) run("stop");
        stopped.join();
    }

    // ---- the main thread ----

    private void loop(Collection<String> standIns, List<Path> jars, CompletableFuture<Void> ready) {
        try {
            loadAll(standIns, jars);
            List.copyOf(plugins.values()).forEach(Plugin::onLoad);
            List.copyOf(plugins.values()).forEach(this::enable);
            ready.complete(null);
        } catch (Throwable e) {
            ready.completeExceptionally(e);
            stopped.complete(null);
            return;
        }
        for (long next = System.nanoTime(); running; next += 50_000_000L) {
            tick++;
            try {
                timers.entrySet().removeIf(t -> t.getValue() <= tick && t.getKey().complete(null));
                scheduler.tick(tick);
                Console.Line line = busy.isDone() ? lines.poll() : null;
                if (line != null) busy = console.start(line).whenComplete((v, e) -> {
                    if (e != null) logger.log(Level.SEVERE, "Console line failed: " + line.text(), e);
                    finished.add(line.done());
                });
                if (running) List.copyOf(online.values()).forEach(p -> p.flush(getOnlinePlayers()));
                // a line is done once what it showed on screen is printed
                for (CompletableFuture<Void> done; (done = finished.poll()) != null; ) done.complete(null);
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Exception in the server tick", e);
            }
            long sleep = next + 50_000_000L - System.nanoTime();
            if (sleep > 0) LockSupport.parkNanos(sleep);
            else next = System.nanoTime() - 50_000_000L;
        }
        stopped.complete(null);
    }

    /** Completes on the main thread after that many ticks. */
    CompletableFuture<Void> after(long ticks) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        timers.put(done, tick + ticks);
        return done;
    }

    void shutdown() {
        List<Plugin> loaded = new ArrayList<>(plugins.values());
        Collections.reverse(loaded);
        loaded.forEach(this::disable);
        List.copyOf(online.values()).forEach(this::save);
        online.clear();
        scheduler.async.shutdown();
        running = false;
        if (Bukkit.getServer() == this) Bukkit.setServer(null);
    }

    // ---- plug-ins ----

    private void loadAll(Collection<String> standIns, List<Path> jars) throws Exception {
        for (String name : standIns) {
            String main = STAND_INS.get(name.strip());
            if (main == null) throw new IllegalArgumentException("No stand-in for " + name + "; there are " + STAND_INS.keySet());
            load(new Description(name.strip(), "standin", main, Map.of(), List.of()), StandInServer.class.getClassLoader());
        }
        List<Path> found = new ArrayList<>(jars);
        Path folder = runFolder.resolve("plugins");
        if (found.isEmpty() && Files.isDirectory(folder)) {
            try (Stream<Path> files = Files.list(folder)) {
                files.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(found::add);
            }
        }
        List<ClassLoader> loaders = new ArrayList<>();
        for (Path jar : found) loaders.add(new URLClassLoader(new URL[] {jar.toUri().toURL()}, StandInServer.class.getClassLoader()));
        if (found.isEmpty()) loaders.add(Thread.currentThread().getContextClassLoader());
        for (ClassLoader loader : loaders) {
            Enumeration<URL> urls = loader instanceof URLClassLoader jar && !found.isEmpty()
                    ? Collections.enumeration(List.of(Objects.requireNonNull(jar.findResource("plugin.yml"), "a plug-in jar without plugin.yml")))
                    : loader.getResources("plugin.yml");
            for (URL url : Collections.list(urls)) {
                try (InputStream in = url.openStream()) {
                    load(Description.read(in), loader);
                }
            }
        }
    }

    private void load(Description description, ClassLoader loader) throws Exception {
        Seed.NEXT.set(new Seed(this, description));
        try {
            plugins.put(description.getName(), (Plugin) Class.forName(description.getMainClass(), true, loader).getDeclaredConstructor().newInstance());
        } finally {
            Seed.NEXT.remove();
        }
    }

    private void enable(Plugin plugin) {
        Seed seed = seeds.get(plugin);
        for (Permission perm : seed.meta.permissions()) permissions.putIfAbsent(perm.getName().toLowerCase(Locale.ROOT), perm);
        seed.meta.commands().forEach((name, node) -> {
            PluginCommand command = new PluginCommand(name, plugin);
            var aliases = node.node("aliases");
            command.setAliases(aliases.isList() ? aliases.childrenList().stream().map(ConfigurationNode::getString).toList()
                    : aliases.virtual() ? List.of() : List.of(aliases.getString()));
            command.setPermission(node.node("permission").getString());
            command.setUsage(node.node("usage").getString(""));
            command.setDescription(node.node("description").getString(""));
            register(plugin.getName(), command);
        });
        if (!STAND_INS.containsValue(seed.meta.getMainClass())) plugin.getLogger().info("Enabling " + seed.meta.getDisplayName());
        seed.enabled = true;
        try {
            plugin.onEnable();
        } catch (Throwable e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + seed.meta.getDisplayName() + " (Is it up to date?)", e);
            disable(plugin);
        }
    }

    private void disable(Plugin plugin) {
        Seed seed = seeds.get(plugin);
        if (!seed.enabled) return;
        if (!STAND_INS.containsValue(seed.meta.getMainClass())) plugin.getLogger().info("Disabling " + seed.meta.getDisplayName());
        seed.enabled = false;
        try {
            plugin.onDisable();
        } catch (Throwable e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + seed.meta.getDisplayName(), e);
        }
        scheduler.cancelTasks(plugin);
        unregisterAll(plugin);
        handlers.removeIf(h -> h.plugin == plugin);
        unregisterIncomingPluginChannel(plugin);
        unregisterOutgoingPluginChannel(plugin);
    }

    Logger logger(String name) {
        Logger log = new Logger(name, null) { };
        log.setUseParentHandlers(false);
        log.addHandler(new java.util.logging.Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel().getName() + "] [" + name + "] " + new SimpleFormatter().formatMessage(record));
                if (record.getThrown() != null) record.getThrown().printStackTrace();
            }

            @Override public void flush() { }
            @Override public void close() { }
        });
        return log;
    }

    // ---- output ----

    void print(String line) {
        output.add(line);
        sink.accept(line);
    }

    /** Prints "[who] text", a line for each line of the component's plain text. */
    void show(String who, Component text) {
        for (String line : plain(text).split("\n", -1)) print("[" + who + "] " + line);
    }

    static String plain(Component component) { return PlainTextComponentSerializer.plainText().serialize(component); }
    static Component legacy(String text) { return LegacyComponentSerializer.legacySection().deserialize(text); }

    /** What the proxy receives; BungeeCord payloads are DataOutput UTF strings. */
    void send(Plugin source, StandInPlayer via, String channel, byte[] message) {
        if (!outgoing.getOrDefault(source, Set.of()).contains(channel)) {
            // Bukkit throws ChannelNotRegisteredException for an unregistered channel; this stub
            // throws a plain IllegalArgumentException, and a message that passes the check is only
            // printed, never delivered to a proxy.
            throw new IllegalArgumentException("Attempted to send a plugin message through the unregistered channel `" + channel + "'.");
        }
        String text = new String(message, StandardCharsets.UTF_8);
        if (channel.equals("BungeeCord")) {
            List<String> parts = new ArrayList<>();
            try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(message))) {
                while (in.available() > 0) parts.add(in.readUTF());
            } catch (IOException e) {
                parts.add("<" + message.length + " bytes>");
            }
            text = String.join(" ", parts);
        }
        print("[out " + channel + " via " + via.getName() + "] " + text);
    }

    // ---- players ----

    Record record(String name) {
        Record seen = seen(name);
        // Names not seen before always get the offline-mode id, the name-based UUID of
        // "OfflinePlayer:" plus the name, whereas Paper in online mode looks the player's profile
        // up instead.
        return seen != null ? seen : records.computeIfAbsent(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), id -> new Record(id, name));
    }

    Record seen(String name) { return records.values().stream().filter(r -> r.name.equalsIgnoreCase(name)).findFirst().orElse(null); }

    World world(String name) { return worlds.computeIfAbsent(name, Place::new); }

    void quit(StandInPlayer player) {
        player.close();
        PlayerQuitEvent event = new PlayerQuitEvent(player, Component.text(player.getName() + " left the game", NamedTextColor.YELLOW));
        callEvent(event);
        save(player);
        online.remove(player.getUniqueId());
        if (event.quitMessage() != null) sendMessage(event.quitMessage());
    }

    /**
     * Contents are kept only in memory on the player's record; this stub writes nothing to disk,
     * unlike Paper, which saves player data files in the world folder.
     */
    private void save(StandInPlayer player) {
        player.record.inventory = player.inventory.getContents();
        player.record.enderChest = player.enderChest.getContents();
    }

    // ---- Server ----

    @Override public String getName() { return "Paper"; }
    /**
     * A fixed string in this stub, while Paper reports its own build here.
     */
    @Override public String getVersion() { return "stand-in (MC: 1.21.4)"; }
    @Override public Logger getLogger() { return logger; }
    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public ScoreboardManager getScoreboardManager() { return this; }
    @Override public Scoreboard getMainScoreboard() { return mainBoard; }
    @Override public Scoreboard getNewScoreboard() { return new Board(); }
    @Override public ServicesManager getServicesManager() { return this; }
    @Override public Messenger getMessenger() { return this; }
    @Override public CommandMap getCommandMap() { return this; }
    /**
     * Returns a copy taken at call time, so later joins and quits do not show in it, unlike
     * Paper's live, unmodifiable view of the player list.
     */
    @Override public Collection<? extends Player> getOnlinePlayers() { synchronized (online) { return List.copyOf(online.values()); } }
    /**
     * Always 20 in this stub, whereas Paper reads max-players from server.properties.
     */
    @Override public int getMaxPlayers() { return 20; }
    @Override public Player getPlayer(UUID id) { return online.get(id); }
    @Override public Player getPlayerExact(String name) { return getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null); }
    @Override public OfflinePlayer getOfflinePlayer(String name) { Player p = getPlayerExact(name); return p != null ? p : record(name); }
    @Override public OfflinePlayer getOfflinePlayer(UUID id) { Player p = getPlayer(id); return p != null ? p : records.getOrDefault(id, new Record(id, null)); }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public PluginCommand getPluginCommand(String name) { return getCommand(name) instanceof PluginCommand c ? c : null; }
    @Override public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }
    @Override public List<World> getWorlds() { return List.of(world("world"), world("world_nether"), world("world_the_end")); }
    @Override public World getWorld(String name) { return worlds.get(name); }
    @Override public Inventory createInventory(InventoryHolder owner, int size, Component title) { return new Inv(owner, size, title); }
    @Override public PlayerProfile createProfile(UUID id, String name) { return new Profile(id, name); }
    @Override public PlayerProfile createProfile(String name) { return new Profile(null, name); }
    /**
     * Fixed text in this stub; Paper takes the motd from server.properties, whose default is this
     * same text.
     */
    @Override public Component motd() { return Component.text("A Minecraft Server"); }

    @Override
    public Iterable<? extends Audience> audiences() {
        List<Audience> all = new ArrayList<>(getOnlinePlayers());
        all.add(console);
        return all;
    }

    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        return exact != null ? exact : getOnlinePlayers().stream().filter(p -> p.getName().toLowerCase().startsWith(name.toLowerCase())).findFirst().orElse(null);
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (!isPrimaryThread()) throw new IllegalStateException("Asynchronous command dispatch!");
        if (dispatch(sender, commandLine)) return true;
        sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
        return false;
    }

    // ---- PluginManager: events by @EventHandler in priority order ----

    @Override public Plugin getPlugin(String name) { return plugins.get(name); }
    @Override public Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }
    @Override public boolean isPluginEnabled(String name) { return plugins.containsKey(name) && plugins.get(name).isEnabled(); }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info == null || method.isBridge() || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            method.setAccessible(true);
            handlers.add(new Handler(plugin, listener, method, info));
        }
    }

    @Override
    public void callEvent(Event event) {
        // Paper always rejects an event fired on the wrong thread; here the check is skipped once
        // shutdown has cleared running.
        if (event.isAsynchronous() == isPrimaryThread() && running) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered " + (event.isAsynchronous() ? "asynchronously." : "synchronously."));
        }
        List<Handler> matching = new ArrayList<>(handlers.stream().filter(h -> h.method.getParameterTypes()[0].isInstance(event)).toList());
        matching.sort(Comparator.comparing(h -> h.info.priority()));
        for (Handler h : matching) {
            if (!h.plugin.isEnabled() || h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                h.plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + h.plugin.getPluginMeta().getDisplayName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ---- ServicesManager ----

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // Unlike Bukkit, neither registering nor unregistering a service fires a
        // ServiceRegisterEvent or ServiceUnregisterEvent in this stub.
        services.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    @Override public void unregisterAll(Plugin plugin) { services.removeIf(r -> r.getPlugin() == plugin); }

    @Override
    public <T> T load(Class<T> service) {
        RegisteredServiceProvider<T> registration = getRegistration(service);
        return registration == null ? null : registration.getProvider();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.stream().filter(r -> r.getService() == service)
                .max(Comparator.comparing(RegisteredServiceProvider::getPriority)).orElse(null);
    }

    // ---- Messenger ----

    @Override public void registerOutgoingPluginChannel(Plugin plugin, String channel) { outgoing.computeIfAbsent(plugin, p -> ConcurrentHashMap.newKeySet()).add(channel); }
    @Override public void unregisterOutgoingPluginChannel(Plugin plugin) { outgoing.remove(plugin); }
    @Override public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) { incoming.add(new Channel(plugin, channel, listener)); }
    @Override public void unregisterIncomingPluginChannel(Plugin plugin) { incoming.removeIf(c -> c.plugin == plugin); }

    /** What the proxy sends on a channel through a player. */
    void receive(Player via, String channel, byte[] message) {
        for (Channel c : incoming) {
            if (c.name.equals(channel)) c.listener.onPluginMessageReceived(channel, via, message);
        }
    }

    // ---- CommandMap ----

    @Override public Command getCommand(String name) { return knownCommands.get(name.toLowerCase(Locale.ROOT)); }
    @Override public Map<String, Command> getKnownCommands() { return knownCommands; }

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT) + ":";
        String label = command.getName().toLowerCase(Locale.ROOT);
        knownCommands.put(prefix + label, command);
        boolean free = knownCommands.putIfAbsent(label, command) == null;
        if (!free) command.setLabel(prefix + label);
        for (String alias : command.getAliases()) {
            knownCommands.put(prefix + alias.toLowerCase(Locale.ROOT), command);
            knownCommands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
        }
        command.register(this);
        return free;
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        Command command = getCommand(parts[0]);
        if (command == null) return false;
        try {
            command.execute(sender, parts[0].toLowerCase(Locale.ROOT), Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command", NamedTextColor.RED));
            logger.log(Level.SEVERE, "Command exception: /" + commandLine, e);
        }
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        int space = commandLine.indexOf(' ');
        if (space < 0) {
            return knownCommands.entrySet().stream().filter(e -> e.getKey().startsWith(commandLine.toLowerCase(Locale.ROOT)) && e.getValue().testPermissionSilent(sender))
                    .map(e -> (sender instanceof Player ? "/" : "") + e.getKey()).sorted().toList();
        }
        Command command = getCommand(commandLine.substring(0, space));
        return command == null ? null : command.tabComplete(sender, commandLine.substring(0, space), commandLine.substring(space + 1).split(" ", -1));
    }
}
