/*
 * Tells Guice how to build every core object from the plugin's data folder. The CoreConfig and
 * CoreServices singletons sit at the root. Most API services come from unscoped providers that
 * hand out whatever CoreServices returns. The directory, status service, connector and Torvaren
 * are singletons, so the same instances are shared. The rank provider is assembled as a chain of
 * wrappers, and both it and ModuleState query the server's plugin manager only when first
 * provided.
 */
package net.torvaren.core;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.torvaren.api.Torvaren;
import net.torvaren.api.brand.Branding;
import net.torvaren.api.economy.EconomyService;
import net.torvaren.api.event.EventBus;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.messaging.MessageBus;
import net.torvaren.api.nick.NickService;
import net.torvaren.api.player.PlayerService;
import net.torvaren.api.player.RankSources;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.api.server.NetworkConnector;
import net.torvaren.api.server.ServerDirectory;
import net.torvaren.core.config.GameStateSettings;
import net.torvaren.core.config.MenuSettings;
import net.torvaren.core.config.RankDisplaySettings;
import net.torvaren.core.config.VanishSettings;
import net.torvaren.core.network.PaperConnectorTransport;
import net.torvaren.core.nick.FakeRankFormat;
import net.torvaren.core.nick.NickManager;
import net.torvaren.core.nick.NickRankFormatProvider;
import net.torvaren.core.nick.NickRegistry;
import net.torvaren.core.nick.NickSettings;
import net.torvaren.core.nick.NickStore;
import net.torvaren.core.permission.PermissionSnapshots;
import net.torvaren.core.player.PaperPlayerService;
import net.torvaren.core.rank.DefaultRankFormatProvider;
import net.torvaren.core.rank.ExternalRankFormatProvider;
import net.torvaren.core.rank.LuckPermsRankFormatProvider;
import net.torvaren.core.rank.RankDisplayProvider;
import net.torvaren.core.rank.RankFormatProvider;
import net.torvaren.shared.config.ConfigLoader;
import net.torvaren.shared.config.CoreConfig;
import net.torvaren.shared.platform.CoreServices;
import net.torvaren.shared.server.YamlServerDirectory;
import net.torvaren.shared.status.NetworkStatusService;
import net.torvaren.shared.status.SelectingConnector;
import net.torvaren.shared.status.SimpleGameStateService;
import net.torvaren.shared.storage.ProfileRepository;
import net.torvaren.shared.text.TextFormatter;

/**
 * The Guice wiring of TorvarenCore: configuration, services and the rank
 * display chain.
 */
public final class CoreModule extends AbstractModule {

    private final TorvarenCorePlugin plugin;

    public CoreModule(TorvarenCorePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    protected void configure() {
        // Makes this exact plugin object injectable; the provider methods here also use it
        // directly for the data folder and the plugin manager.
        bind(TorvarenCorePlugin.class).toInstance(plugin);
        // Whoever injects NickService or PlayerService gets NickManager or PaperPlayerService,
        // which Guice builds with their own injected dependencies.
        bind(NickService.class).to(NickManager.class);
        bind(PlayerService.class).to(PaperPlayerService.class);
    }

    @Provides
    @Singleton
    CoreConfig config() {
        // Reads config.yml once for the whole injector and gives the loader the known module ids
        // from CoreModules.ALL.
        return ConfigLoader.load(configPath(), CoreModules.ALL);
    }

    @Provides
    @Singleton
    CoreServices coreServices(CoreConfig config, ExecutorService executor) {
        // Starts the shared services with the singleton virtual-thread executor. Because this is a
        // singleton, start runs once however many providers ask for CoreServices.
        return CoreServices.start(config, dataDirectory(), executor);
    }

    @Provides
    @Singleton
    ModuleState moduleState(CoreConfig config) {
        // getPlugin returns null for a plugin that is not loaded, so the predicate is true only
        // for plugins present when ModuleState is first injected. Plugins loaded later do not
        // change the result.
        return ModuleState.compute(config,
                name -> plugin.getServer().getPluginManager().getPlugin(name) != null);
    }

    @Provides
    @Singleton
    MenuSettings menuSettings(CoreConfig config) {
        return MenuSettings.load(configPath());
    }

    @Provides
    Branding branding(CoreConfig config) {
        return config.branding();
    }

    @Provides
    LocaleService localeService(CoreServices services) {
        // Unscoped, like the similar providers below it: each injection calls the accessor again
        // and gets whatever CoreServices returns at that time.
        return services.locale();
    }

    @Provides
    ProfileRepository profileRepository(CoreServices services) {
        return services.repository();
    }

    @Provides
    ProfileService profileService(CoreServices services) {
        return services.profiles();
    }

    @Provides
    EconomyService economyService(CoreServices services) {
        return services.economy();
    }

    @Provides
    MessageBus messageBus(CoreServices services) {
        return services.messageBus();
    }

    @Provides
    EventBus eventBus(CoreServices services) {
        return services.events();
    }

    @Provides
    TextFormatter textFormatter(CoreServices services) {
        return services.formatter();
    }

    @Provides
    @Singleton
    ServerDirectory serverDirectory() {
        // One directory backed by servers.yml, shared by the status service, the connector and the
        // Torvaren instance.
        return new YamlServerDirectory(dataDirectory().resolve("servers.yml"));
    }

    @Provides
    @Singleton
    NetworkStatusService networkStatus(ServerDirectory directory, MessageBus messageBus,
                                       ExecutorService executor) {
        return new NetworkStatusService(directory, messageBus, executor);
    }

    @Provides
    @Singleton
    GameStateSettings gameStateSettings(CoreConfig config) {
        return GameStateSettings.load(configPath());
    }

    @Provides
    @Singleton
    VanishSettings vanishSettings(CoreConfig config) {
        return VanishSettings.load(configPath());
    }

    @Provides
    @Singleton
    NickSettings nickSettings() {
        // Nick settings come from their own nick.yml. The other settings classes are given the
        // config.yml path instead.
        return NickSettings.load(dataDirectory().resolve(NickSettings.FILE_NAME));
    }

    @Provides
    @Singleton
    NickStore nickStore(CoreServices services) {
        return new NickStore(services.documents());
    }

    @Provides
    @Singleton
    SimpleGameStateService gameStateService() {
        return new SimpleGameStateService();
    }

    @Provides
    @Singleton
    NetworkConnector networkConnector(ServerDirectory directory, NetworkStatusService status, CoreConfig config) {
        // Built from the same directory and status singletons, plus a Paper transport that
        // receives the plugin.
        return new SelectingConnector(directory, status, new PaperConnectorTransport(plugin), config.serverId());
    }

    @Provides
    @Singleton
    Torvaren torvaren(CoreServices services, ServerDirectory directory, NetworkStatusService status,
                        SimpleGameStateService gameState, NetworkConnector connector) {
        // CoreServices assembles the public Torvaren object from these singletons, so the API and
        // the core share one directory, status service, game state and connector.
        return services.torvaren(directory, status, gameState, connector);
    }

    @Provides
    MiniMessage miniMessage(CoreServices services) {
        return services.formatter().miniMessage();
    }

    @Provides
    @Singleton
    ExecutorService executorService() {
        // Starts a new virtual thread for each submitted task, with no pool or bound. As a
        // singleton it is the one executor behind both CoreServices and NetworkStatusService.
        return Executors.newVirtualThreadPerTaskExecutor();
    }

    @Provides
    @Singleton
    RankFormatProvider rankFormatProvider(LocaleService localeService, CoreServices services,
                                          PermissionSnapshots snapshots, ProfileService profiles,
                                          ModuleState modules, NickRegistry nicks,
                                          Provider<FakeRankFormat> fakeRank,
                                          RankDisplaySettings display) {
        var fallback = new DefaultRankFormatProvider(localeService, snapshots, profiles);
        // LuckPerms presence is checked once, when this singleton is first provided. The LuckPerms
        // provider is given the default one as its fallback.
        RankFormatProvider base = plugin.getServer().getPluginManager().getPlugin("LuckPerms") != null
                ? new LuckPermsRankFormatProvider(services.formatter(), fallback, display.luckPermsMeta())
                : fallback;
        // Wrap the base provider with the globally registered external rank sources.
        RankFormatProvider real = new ExternalRankFormatProvider(base, RankSources.global());
        // With the nick module on, nicked players are layered over the real provider.
        RankFormatProvider shown = modules.enabled(CoreModules.NICK)
                ? new NickRankFormatProvider(real, nicks, fakeRank)
                : real;
        // The resulting order from outside in is: RankDisplayProvider, then the nick layer when
        // NICK runs, then external sources, then LuckPerms or the default. FakeRankFormat arrives
        // as a Provider, so Guice only builds it when get() is called.
        return new RankDisplayProvider(shown, display, services.formatter());
    }

    @Provides
    @Singleton
    RankDisplaySettings rankDisplaySettings(CoreConfig config) {
        return RankDisplaySettings.load(configPath());
    }

    private Path dataDirectory() {
        return plugin.getDataFolder().toPath();
    }

    private Path configPath() {
        // MenuSettings, GameStateSettings, VanishSettings and RankDisplaySettings are each handed
        // this path rather than the parsed CoreConfig.
        return dataDirectory().resolve("config.yml");
    }
}
