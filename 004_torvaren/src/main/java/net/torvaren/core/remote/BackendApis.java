/*
 * Wires the network-backed services into the server once the proxy link is running. register
 * starts the link, builds one moderation catalog over it and creates the audit, maintenance,
 * notification, report and template services. It publishes them in the static API holders and in
 * the server's services manager, then listens for joins. Reports and templates share that one
 * catalog, and onJoin refreshes the same catalog when it goes stale. unregister clears the static
 * holders and does not touch the services manager.
 */
package net.torvaren.core.remote;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.time.Clock;

import net.torvaren.api.admin.AdminApi;
import net.torvaren.api.admin.AuditService;
import net.torvaren.api.admin.MaintenanceService;
import net.torvaren.api.admin.NotificationService;
import net.torvaren.api.moderation.ModerationApi;
import net.torvaren.api.moderation.PunishmentTemplates;
import net.torvaren.api.moderation.ReportService;
import net.torvaren.api.nick.NickApi;
import net.torvaren.api.nick.NickService;
import net.torvaren.api.storage.DataStorage;
import net.torvaren.api.storage.StorageApi;
import net.torvaren.core.TorvarenCorePlugin;
import net.torvaren.core.social.BackendFriendService;
import net.torvaren.shared.config.CoreConfig;
import net.torvaren.shared.network.ModerationCatalog;
import net.torvaren.shared.network.RemoteAudit;
import net.torvaren.shared.network.RemoteMaintenance;
import net.torvaren.shared.network.RemoteNotifications;
import net.torvaren.shared.network.RemoteReports;
import net.torvaren.shared.network.RemoteTemplates;
import net.torvaren.shared.platform.CoreServices;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

/** Registers the network-backed services with the API holders and the Bukkit services manager. */
@Singleton
public final class BackendApis implements Listener {
    /**
     * Delay before a stale-catalog refresh runs; at the normal 20 ticks per second this is about
     * two seconds.
     */
    private static final long CATALOG_DELAY_TICKS = 40L;
    private final TorvarenCorePlugin plugin;
    private final CoreServices services;
    private final CoreConfig config;
    private final PaperProxyLink link;

    /**
     * Set by register and read by onJoin through a local copy.
     */
    private ModerationCatalog catalog;

    @Inject
    public BackendApis(TorvarenCorePlugin plugin, CoreServices services, CoreConfig config,
                       PaperProxyLink link) {
        this.plugin = plugin;
        this.services = services;
        this.config = config;
        this.link = link;
    }

    /** Starts the proxy link and registers every backend service, plus the nick service when given. */
    public void register(NickService nicks) {
        // The link is started first so its answer handlers are in place before any service built
        // on it can make a call.
        link.start();
        catalog = new ModerationCatalog(link, Clock.systemUTC());

        var storage = services.dataStorage();
        // The audit service combines the local audit service, the link, and whatever sharedStorage
        // returns for the configured storage mode.
        var audit = new RemoteAudit(services.auditService(), link,
            BackendFriendService.sharedStorage(config.storageMode()));
        var maintenance = new RemoteMaintenance(link);
        var notifications = new RemoteNotifications(link);
        var reports = new RemoteReports(link, catalog);
        var templates = new RemoteTemplates(link, catalog);

        // The same instances go to both the static holders and the services manager, so either
        // lookup returns the same object.
        StorageApi.register(storage);
        AdminApi.register(audit, maintenance, notifications);
        ModerationApi.registerReports(reports);
        ModerationApi.registerTemplates(templates);

        ServicesManager manager = plugin.getServer().getServicesManager();
        manager.register(DataStorage.class, storage, plugin, ServicePriority.Normal);
        manager.register(AuditService.class, audit, plugin, ServicePriority.Normal);
        manager.register(MaintenanceService.class, maintenance, plugin, ServicePriority.Normal);
        manager.register(NotificationService.class, notifications, plugin, ServicePriority.Normal);
        manager.register(ReportService.class, reports, plugin, ServicePriority.Normal);
        manager.register(PunishmentTemplates.class, templates, plugin, ServicePriority.Normal);
        // The nick service is optional; with null the nick holder is left as it was.
        if (nicks != null) NickApi.register(nicks);

        // Joins are listened to only after every service is registered, so a join handled after
        // this call finds the catalog already set.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /** Removes the backend services from the API holders. */
    public void unregister() {
        // Holders are cleared in the reverse of the order register filled them; the nick holder is
        // cleared even if register was given no nick service.
        NickApi.unregister();
        ModerationApi.unregister();
        AdminApi.unregister();
        StorageApi.unregister();
    }

    /** Refreshes a stale moderation catalog shortly after a player joins. */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // The field is read once so the null check, the staleness check and the scheduled refresh
        // all use the same catalog.
        var current = catalog;
        if (current != null && current.stale()) {
            // The refresh runs on the main thread after the delay, not inside the join; several
            // joins within the delay each schedule their own task.
            plugin.getServer().getScheduler()
                .runTaskLater(plugin, current::refreshWhenStale, CATALOG_DELAY_TICKS);
        }
    }
}
