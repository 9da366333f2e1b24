/*
 * Drives the plugin's lifecycle on a Paper server. onLoad reads config.yml directly and, if the
 * vault module is on and Vault is present, registers the economy provider before any injector
 * exists. onEnable builds the Guice injector from CoreModule and pulls every listener, command
 * executor, task and service out of it, switching each one on, or removing its command, according
 * to ModuleState and the config's system switches. The fields keep what onDisable must undo.
 * onDisable tears down commands, API registrations, timers and managers, then runs a bounded
 * profile save, shuts down the executor and closes CoreServices.
 */
package net.torvaren.core;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.torvaren.api.Torvaren;
import net.torvaren.api.TorvarenProvider;
import net.torvaren.api.economy.Currency;
import net.torvaren.api.economy.EconomyService;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.nick.NickService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.api.social.SocialApi;
import net.torvaren.core.admin.TorvarenCommand;
import net.torvaren.core.bridge.PlaceholderBridge;
import net.torvaren.core.bridge.VaultBridge;
import net.torvaren.core.chat.AsyncChatListener;
import net.torvaren.core.chat.JoinMessageListener;
import net.torvaren.core.command.BalanceCommand;
import net.torvaren.core.command.EconomyCommand;
import net.torvaren.core.command.LevelCommand;
import net.torvaren.core.config.CoreConfigComments;
import net.torvaren.core.config.RankDisplaySettings;
import net.torvaren.core.essentials.EssentialsCommands;
import net.torvaren.core.gui.MenuService;
import net.torvaren.core.moderation.ModerationChannel;
import net.torvaren.core.moderation.MuteListener;
import net.torvaren.core.moderation.NetExecListener;
import net.torvaren.core.moderation.OperatorReporter;
import net.torvaren.core.network.ArrivalTracker;
import net.torvaren.core.network.GameStateMotdListener;
import net.torvaren.core.network.HeartbeatTask;
import net.torvaren.core.network.NetworkCommand;
import net.torvaren.core.network.PlayCommand;
import net.torvaren.core.nick.NickCommand;
import net.torvaren.core.nick.NickListener;
import net.torvaren.core.nick.NickManager;
import net.torvaren.core.nick.RealnameCommand;
import net.torvaren.core.nick.UnnickCommand;
import net.torvaren.core.player.PaperPlayers;
import net.torvaren.core.profile.ConnectionListener;
import net.torvaren.core.rank.MissingLuckPermsCommand;
import net.torvaren.core.rank.RankCommand;
import net.torvaren.core.remote.BackendApis;
import net.torvaren.core.scoreboard.SidebarManager;
import net.torvaren.core.social.BackendSocial;
import net.torvaren.core.social.SocialClient;
import net.torvaren.core.staff.StaffModeCommand;
import net.torvaren.core.staff.StaffModeService;
import net.torvaren.core.tablist.TablistManager;
import net.torvaren.core.task.PeriodicSaveTask;
import net.torvaren.core.vanish.InventoryInspector;
import net.torvaren.core.vanish.VanishCommand;
import net.torvaren.core.vanish.VanishListener;
import net.torvaren.shared.config.ConfigLoader;
import net.torvaren.shared.config.CoreConfig;
import net.torvaren.shared.platform.CoreServices;
import net.torvaren.shared.status.NetworkStatusService;

import org.bukkit.command.Command;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabExecutor;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/** Paper entry point. Loads configuration, builds the framework,
 *  and registers listeners and commands. */
public final class TorvarenCorePlugin extends JavaPlugin {

    /** Auto-save interval: every five minutes, in ticks. */
    private static final long SAVE_INTERVAL_TICKS = 20L * 60 * 5;
    /** How long shutdown waits for a final save before giving up. */
    private static final long SHUTDOWN_SAVE_TIMEOUT_SECONDS = 15;
    /** How often the server's heartbeat runs: every five seconds, in ticks. */
    private static final long HEARTBEAT_INTERVAL_TICKS = 5L * 20;
    /** How often the network status is refreshed: every ten seconds, in ticks. */
    private static final long STATUS_INTERVAL_TICKS = 10L * 20;

    /**
     * Null until onEnable creates it and set back to null at the end of onDisable, which is why
     * onDisable guards each use of it.
     */
    private Injector injector;
    /**
     * This field and the nullable ones below are set only when their module is on; onDisable
     * null-checks each before stopping it.
     */
    private SidebarManager sidebarManager;
    private TablistManager tablistManager;
    private BukkitTask saveTask;
    private BukkitTask heartbeatTask;
    private BukkitTask statusTask;
    private PlaceholderBridge placeholderBridge;
    private VanishListener vanishListener;
    /**
     * These commands go straight into the CommandMap instead of through plugin.yml, so they are
     * tracked here to be removed one by one on disable.
     */
    private final List<Command> balanceCommands = new ArrayList<>();
    private NickManager nickManager;

    /** Registers the Vault economy provider before plugins are enabled. */
    @Override
    public void onLoad() {
        // The injector does not exist yet in onLoad, so the module state is computed from a
        // freshly loaded config instead of the injected ModuleState.
        var loaded = ConfigLoader.load(getDataFolder().toPath().resolve("config.yml"), CoreModules.ALL);
        if (!ModuleState.compute(loaded, name -> false).enabled(CoreModules.VAULT)) {
            return;
        }
        if (!VaultBridge.available(this)) {
            return;
        }
        // The returned flag only selects which of the two log lines is printed.
        boolean unlocked = VaultBridge.register(this);
        getLogger().info(unlocked
                ? "Registered as Vault economy provider for the legacy and the VaultUnlocked API"
                : "Registered as Vault economy provider");
    }

    @Override
    public void onEnable() {
        // Must come first: every later lookup in onEnable goes through this injector.
        injector = Guice.createInjector(new CoreModule(this));

        CoreConfig config = injector.getInstance(CoreConfig.class);
        CoreServices services = injector.getInstance(CoreServices.class);
        ModuleState modules = injector.getInstance(ModuleState.class);
        Torvaren torvaren = injector.getInstance(Torvaren.class);

        // Listeners.
        var plugins = getServer().getPluginManager();
        if (modules.enabled(CoreModules.CHAT)) {
            plugins.registerEvents(injector.getInstance(AsyncChatListener.class), this);
        }
        if (modules.enabled(CoreModules.JOIN_MESSAGES)) {
            plugins.registerEvents(injector.getInstance(JoinMessageListener.class), this);
        }
        // The connection listener and the menu service are registered whatever the module switches
        // say; MenuService is itself an event listener.
        plugins.registerEvents(injector.getInstance(ConnectionListener.class), this);
        plugins.registerEvents(injector.getInstance(MenuService.class), this);

        // Commands. Off modules take their command entirely off the server.
        if (modules.enabled(CoreModules.ECONOMY_COMMANDS)) {
            // registerCommand throws IllegalStateException when the name is missing from
            // plugin.yml, which aborts the rest of onEnable.
            registerCommand("economy", injector.getInstance(EconomyCommand.class));
            // Registers nothing unless the economy system is also enabled, even with this module
            // on.
            registerBalanceCommands(torvaren);
        } else {
            removeCommand("economy");
        }

        // Network output goes through the BungeeCord plugin channel.
        getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
        if (modules.enabled(CoreModules.NETWORK_MENU)) {
            registerCommand("network", injector.getInstance(NetworkCommand.class));
        } else {
            removeCommand("network");
        }

        // Moderation plugin channel, both directions.
        getServer().getMessenger().registerOutgoingPluginChannel(this, ModerationChannel.ID);
        // Only this channel gets an incoming listener; BungeeCord is outgoing only.
        getServer().getMessenger().registerIncomingPluginChannel(this, ModerationChannel.ID,
                injector.getInstance(ModerationChannel.class));
        plugins.registerEvents(injector.getInstance(OperatorReporter.class), this);
        plugins.registerEvents(injector.getInstance(ArrivalTracker.class), this);
        plugins.registerEvents(injector.getInstance(SocialClient.class), this);
        // Present whenever the core runs.
        registerCommand("torvaren", injector.getInstance(TorvarenCommand.class));

        if (modules.enabled(CoreModules.MUTE_ENFORCEMENT)) {
            plugins.registerEvents(injector.getInstance(MuteListener.class), this);
        }
        if (modules.enabled(CoreModules.VANISH)) {
            vanishListener = injector.getInstance(VanishListener.class);
            plugins.registerEvents(vanishListener, this);
            plugins.registerEvents(injector.getInstance(InventoryInspector.class), this);
            // Started only after its events are registered, and kept in the field so onDisable can
            // stop it.
            vanishListener.start();
            registerCommand("vanish", injector.getInstance(VanishCommand.class));
        } else {
            removeCommand("vanish");
        }
        if (modules.enabled(CoreModules.NICK)) {
            // Kept in the field because later steps also use it: the NickService registration,
            // BackendApis and the PlaceholderAPI bridge. All of them receive null when this module
            // is off.
            nickManager = injector.getInstance(NickManager.class);
            plugins.registerEvents(injector.getInstance(NickListener.class), this);
            nickManager.start();
            // TAB is only checked for, to print a configuration hint; nothing is wired to it.
            if (plugins.getPlugin("TAB") != null) {
                getLogger().info("TAB is installed. Set its sorting-types to PLACEHOLDER_HIGH_TO_LOW:%torvaren_rank_weight% "
                        + "so nicked players sort by their fake rank instead of their real LuckPerms group.");
            }
            registerCommand("nick", injector.getInstance(NickCommand.class));
            registerCommand("unnick", injector.getInstance(UnnickCommand.class));
            registerCommand("realname", injector.getInstance(RealnameCommand.class));
        } else {
            removeCommand("nick");
            removeCommand("unnick");
            removeCommand("realname");
        }
        // Needs both the module and Redis in the config; without either the listener is never
        // created or subscribed.
        if (modules.enabled(CoreModules.NETEXEC) && config.redisEnabled()) {
            injector.getInstance(NetExecListener.class)
                    .subscribe(services.messageBus());
        }
        if (modules.enabled(CoreModules.PLAY_COMMAND)) {
            registerCommand("play", injector.getInstance(PlayCommand.class));
        } else {
            removeCommand("play");
        }
        if (modules.enabled(CoreModules.STAFF_MODE)) {
            plugins.registerEvents(injector.getInstance(StaffModeService.class), this);
            registerCommand("mod", injector.getInstance(StaffModeCommand.class));
        } else {
            removeCommand("mod");
        }
        // The module alone is not enough; the levels system must be on as well, otherwise /level
        // is removed.
        if (modules.enabled(CoreModules.LEVEL_COMMANDS) && config.systemEnabled("levels")) {
            registerCommand("level", injector.getInstance(LevelCommand.class));
        } else {
            removeCommand("level");
        }
        if (modules.enabled(CoreModules.RANK_COMMANDS)) {
            // With LuckPerms missing, /rank still exists but is bound to MissingLuckPermsCommand,
            // built from the same locale, profile and config inputs minus the plugin.
            registerCommand("rank", plugins.getPlugin("LuckPerms") != null
                    ? new RankCommand(this,
                    injector.getInstance(LocaleService.class),
                    injector.getInstance(ProfileService.class), config)
                    : new MissingLuckPermsCommand(
                    injector.getInstance(LocaleService.class),
                    injector.getInstance(ProfileService.class), config));
        } else {
            removeCommand("rank");
        }
        // the suite's plugin.yml stubs become real commands only when their module is on
        injector.getInstance(EssentialsCommands.class)
                .install(modules.enabled(CoreModules.ESSENTIALS));
        if (config.systemEnabled("network-status")) {
            plugins.registerEvents(injector.getInstance(GameStateMotdListener.class), this);
            NetworkStatusService networkStatus =
                    injector.getInstance(NetworkStatusService.class);
            // The heartbeat runs on the main thread after a 20-tick delay and then every 100
            // ticks; at 20 ticks a second, that is first at 1 s and then every 5 s.
            heartbeatTask = getServer().getScheduler().runTaskTimer(this,
                    injector.getInstance(HeartbeatTask.class), 20L,
                    HEARTBEAT_INTERVAL_TICKS);
            // The status refresh runs off the main thread, first after 40 ticks (2 s) and then
            // every 200 ticks (10 s).
            statusTask = getServer().getScheduler().runTaskTimerAsynchronously(this,
                    networkStatus::refresh, 40L, STATUS_INTERVAL_TICKS);
        }

        if (modules.enabled(CoreModules.SIDEBAR)) {
            sidebarManager = injector.getInstance(SidebarManager.class);
            sidebarManager.start();
        }
        if (modules.enabled(CoreModules.TABLIST)) {
            tablistManager = injector.getInstance(TablistManager.class);
            tablistManager.start();
        }

        // Periodic save on the main thread.
        saveTask = getServer().getScheduler().runTaskTimer(
                this, injector.getInstance(PeriodicSaveTask.class),
                SAVE_INTERVAL_TICKS, SAVE_INTERVAL_TICKS);

        // Expose the framework to other Java plugins.
        CoreApi.register(injector);
        // The same Torvaren instance is exposed three ways: through TorvarenProvider, through
        // CoreApi via the injector, and through the ServicesManager.
        TorvarenProvider.register(torvaren);
        // the per-system APIs the same way other Java plugins reach them
        injector.getInstance(PaperApis.class).register();
        getServer().getServicesManager().register(Torvaren.class, torvaren,
                this, ServicePriority.Normal);
        // NickService is published only when the nick module created a manager.
        if (nickManager != null) {
            getServer().getServicesManager().register(NickService.class,
                    nickManager, this, ServicePriority.Normal);
        }
        injector.getInstance(BackendSocial.class).register();
        // nickManager is passed as-is, so it is null when the nick module is off.
        injector.getInstance(BackendApis.class).register(nickManager);
        // Paired with disable() in onDisable.
        injector.getInstance(PaperPlayers.class).enable();
        // Optional PlaceholderAPI expansion.
        if (modules.enabled(CoreModules.PLACEHOLDER_API) && getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // Kept so onDisable can disable the expansion and drop the reference.
            placeholderBridge = PlaceholderBridge.enable(torvaren, nickManager, services.formatter(),
                    getPluginMeta().getVersion());
            getLogger().info(placeholderBridge != null ? "Registered PlaceholderAPI expansion %torvaren_...%"
                    : "PlaceholderAPI refused the expansion %torvaren_...%");
        }

        // The returned instance is not kept; the call only makes the injector provide it during
        // enable.
        injector.getInstance(RankDisplaySettings.class);
        // Runs against the config file path after every other step of enabling.
        CoreConfigComments.apply(getDataFolder().toPath().resolve("config.yml"));

        // Systems are sorted so the log line comes out in the same order on every start.
        getLogger().info("Enabled as '" + config.serverId() + "' with systems "
                + torvaren.enabledSystems().stream().sorted().toList()
                + " and modules " + modules.enabledModules());
        // Explain modules that are on in config but off here.
        modules.disabledReasons().forEach((module, reason) -> {
            // Only modules that the config switches on but ModuleState turned off are explained;
            // modules switched off in the config stay silent.
            if (config.moduleEnabled(module)) {
                getLogger().info("Module " + module + " is off because " + reason);
            }
        });
    }

    /**
     * The order matters: public registrations go first, then timers and managers, and the profile
     * save comes last among the writes.
     */
    @Override
    public void onDisable() {
        // Balance commands were registered by hand, so they are removed by hand too.
        for (Command command : balanceCommands) {
            command.unregister(getServer().getCommandMap());
            // unregister alone leaves entries in the known-commands map; removing every entry
            // identical to this command also drops its aliases and its prefixed label.
            getServer().getCommandMap().getKnownCommands().values().removeIf(known -> known == command);
        }
        // Cleared so a later enable in the same JVM starts with an empty list.
        balanceCommands.clear();

        if (placeholderBridge != null) {
            placeholderBridge.disable();
            placeholderBridge = null;
        }

        // Anything registered above holds the plugin; a reload must start from a clean slate.
        getServer().getServicesManager().unregisterAll(this);
        // The static API holders are reset after unregisterAll has cleared the ServicesManager
        // side.
        SocialApi.unregister();
        PaperApis.unregister();
        // Guarded because the injector is null whenever onEnable did not get as far as creating
        // it.
        if (injector != null) {
            injector.getInstance(PaperPlayers.class).disable();
            injector.getInstance(BackendApis.class).unregister();
        }
        TorvarenProvider.unregister();
        CoreApi.unregister();

        // Stop all tasks first so the save below is the last write.
        for (BukkitTask task : new BukkitTask[] {heartbeatTask, statusTask}) {
            // Either task is null when the network-status system was off.
            if (task != null) {
                task.cancel();
            }
        }
        heartbeatTask = null;
        statusTask = null;
        if (vanishListener != null) {
            vanishListener.stop();
            vanishListener = null;
        }
        if (nickManager != null) {
            nickManager.stop();
            nickManager = null;
        }
        // Drops every outgoing channel this plugin registered, BungeeCord and the moderation
        // channel alike.
        getServer().getMessenger().unregisterOutgoingPluginChannel(this);
        // Cancelled before the final flush so no periodic save can run after it.
        if (saveTask != null) {
            saveTask.cancel();
            saveTask = null;
        }
        if (tablistManager != null) {
            tablistManager.stop();
            tablistManager = null;
        }
        if (sidebarManager != null) {
            sidebarManager.stop();
            sidebarManager = null;
        }
        if (injector != null) {
            // Save online profiles, then stop the executor and close the services.
            flushProfiles(injector.getInstance(ProfileService.class));
            shutdownExecutor(injector.getInstance(ExecutorService.class));
            injector.getInstance(CoreServices.class).close();
            injector = null;
        }
    }

    /** Lets queued work finish within the timeout, then stops the pool. */
    private void shutdownExecutor(ExecutorService executor) {
        // After shutdown() the executor accepts no new tasks but keeps running the ones already
        // queued.
        executor.shutdown();
        try {
            if (!executor.awaitTermination(SHUTDOWN_SAVE_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                // The timeout passed with work still running; shutdownNow interrupts the running
                // tasks and discards those still queued.
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that awaitTermination cleared before forcing the stop.
            Thread.currentThread().interrupt();
            executor.shutdownNow();
        }
    }

    /** Unloads the profiles of all online players, bounded by
     *  {@link #SHUTDOWN_SAVE_TIMEOUT_SECONDS} so the stop cannot hang. */
    private void flushProfiles(ProfileService profiles) {
        // One unload future is started for each online player; all of them are started before any
        // waiting begins.
        CompletableFuture<?>[] pending = getServer().getOnlinePlayers().stream()
                .map(player -> profiles.unload(player.getUniqueId()))
                .toArray(CompletableFuture[]::new);
        // With no one online there is nothing to wait for.
        if (pending.length == 0) {
            return;
        }
        try {
            // A timeout only stops the waiting; the unload futures themselves are not cancelled.
            CompletableFuture.allOf(pending).get(SHUTDOWN_SAVE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            getLogger().warning("Interrupted while saving " + pending.length + " profiles on shutdown");
        } catch (ExecutionException | TimeoutException e) {
            getLogger().warning("Could not save all profiles on shutdown: " + e.getMessage());
        }
    }

    /**
     * Registers /balance and one command per currency into the server's
     * {@link org.bukkit.command.CommandMap} under the plugin's lower-cased name.
     */
    private void registerBalanceCommands(Torvaren torvaren) {
        // Without the economy system, not even /balance is registered.
        if (!torvaren.systemEnabled("economy")) {
            return;
        }
        EconomyService economy = torvaren.economy();

        List<BalanceCommand> commands = new ArrayList<>();
        // /balance has no currency and the single alias bal.
        commands.add(balanceCommand("balance", List.of("bal"), null));
        for (Currency currency : economy.currencies()) {
            // currency commands get no alias
            commands.add(balanceCommand(currency.id(), List.of(), currency));
        }

        // For a plugin named Core, the fallback labels would read core:balance, core:bal and so
        // on.
        String fallbackPrefix = getName().toLowerCase(Locale.ROOT);
        for (BalanceCommand balance : commands) {
            // Say which name is taken, and where the command stays reachable.
            Command existing = getServer().getCommandMap().getCommand(balance.getName());
            // Only logged: CommandMap.register still keeps the command reachable under the
            // prefixed label when the plain one is taken.
            if (existing != null) {
                getLogger().info("/" + balance.getName() + " belongs to another plugin, the balance "
                        + "stays available as /" + fallbackPrefix + ":" + balance.getName());
            }
            getServer().getCommandMap().register(fallbackPrefix, balance);
            balanceCommands.add(balance);  // removed again in onDisable
        }
    }

    /** Builds a balance command; the currency is null for /balance. */
    private BalanceCommand balanceCommand(String name, List<String> aliases,
                                          Currency currency) {
        // Resolves its services from the injector on every call, so it may only run after onEnable
        // has created the injector.
        return new BalanceCommand(name, aliases, currency, this,
                injector.getInstance(ProfileService.class),
                injector.getInstance(Torvaren.class).economy(),
                injector.getInstance(LocaleService.class),
                injector.getInstance(CoreConfig.class));
    }

    /** Takes a plugin.yml command off the server. */
    private void removeCommand(String name) {
        PluginCommand command = getCommand(name);
        // A name missing from plugin.yml has nothing to remove, so it is ignored here, unlike in
        // registerCommand.
        if (command == null) {
            return;
        }
        command.unregister(getServer().getCommandMap());
        // The alias is its own map entry; left behind it keeps answering after the command is gone.
        getServer().getCommandMap().getKnownCommands().values().removeIf(known -> known == command);
    }

    /** Binds a plugin.yml command to one executor that also completes its tabs. */
    private void registerCommand(String name, TabExecutor executor) {
        // A missing plugin.yml entry is a packaging error, so this fails loudly instead of
        // skipping the command.
        PluginCommand command = getCommand(name);
        if (command == null) {
            throw new IllegalStateException("command " + name + " is missing from plugin.yml");
        }
        command.setExecutor(executor);
        // The same object serves as both executor and tab completer, which is why a TabExecutor is
        // required.
        command.setTabCompleter(executor);
    }
}
