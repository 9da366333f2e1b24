/*
 * Defines the single interface other plugins use to reach the network's services. Core services
 * such as profiles, economy and punishments are abstract accessors that the implementation must
 * supply. The optional and module-level services are default methods that read static holders
 * (SocialApi, ModerationApi, LevelApi and others) on every call, so a service registered or
 * cleared after startup is seen at once. Optional accessors return an empty Optional when their
 * holder is empty, but audit() and notifications() throw instead. systemEnabled is built on
 * enabledSystems, so an implementation only has to supply the set.
 */
package net.torvaren.api;

import java.util.Optional;
import java.util.Set;

import net.torvaren.api.admin.AdminApi;
import net.torvaren.api.admin.AuditService;
import net.torvaren.api.admin.MaintenanceService;
import net.torvaren.api.admin.NotificationService;
import net.torvaren.api.brand.Branding;
import net.torvaren.api.economy.EconomyService;
import net.torvaren.api.event.EventBus;
import net.torvaren.api.level.LevelApi;
import net.torvaren.api.level.LevelService;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.messaging.MessageBus;
import net.torvaren.api.moderation.ModerationApi;
import net.torvaren.api.moderation.PunishmentService;
import net.torvaren.api.moderation.PunishmentTemplates;
import net.torvaren.api.moderation.ReportService;
import net.torvaren.api.nick.NickApi;
import net.torvaren.api.nick.NickService;
import net.torvaren.api.player.PlayerApi;
import net.torvaren.api.player.PlayerService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.api.server.GameStateService;
import net.torvaren.api.server.NetworkConnector;
import net.torvaren.api.server.ServerDirectory;
import net.torvaren.api.server.ServerStatusService;
import net.torvaren.api.social.FriendService;
import net.torvaren.api.social.PartyService;
import net.torvaren.api.social.SocialApi;
import net.torvaren.api.staff.StaffModeApi;
import net.torvaren.api.staff.StaffModeService;
import net.torvaren.api.storage.DataStorage;
import net.torvaren.api.storage.StorageApi;
import net.torvaren.api.vanish.VanishApi;
import net.torvaren.api.vanish.VanishService;

/**
 * The single entry point for other plugins.
 *
 * <p>Optional systems are reported through {@link #systemEnabled(String)} and
 * {@link #enabledSystems()}; accessors for optional services return an empty
 * {@link Optional} when the service is not registered.</p>
 */
public interface Torvaren {

    /**
     * The id of the server this instance is running on.
     *
     * @return the server id
     */
    String serverId();

    /**
     * The branding of this network. See {@link Branding}.
     *
     * @return the branding for this network
     * @see Branding
     */
    Branding branding();

    /**
     * Player profiles. See {@link ProfileService}.
     *
     * @return the profile service
     * @see ProfileService
     */
    ProfileService profiles();

    /**
     * The economy. See {@link EconomyService}.
     *
     * @return the economy service
     * @see EconomyService
     */
    EconomyService economy();

    /**
     * Translations and per-player language. See {@link LocaleService}.
     *
     * @return the locale service
     * @see LocaleService
     */
    LocaleService locale();

    /**
     * The network message bus. See {@link MessageBus}.
     *
     * @return the message bus
     * @see MessageBus
     */
    MessageBus messageBus();

    /**
     * The servers this instance knows about. See {@link ServerDirectory}.
     *
     * @return the server directory
     * @see ServerDirectory
     */
    ServerDirectory servers();

    /**
     * Server status. See {@link ServerStatusService}.
     *
     * @return the server status service
     * @see ServerStatusService
     */
    ServerStatusService serverStatus();

    /**
     * The game state. See {@link GameStateService}.
     *
     * @return the game state service
     * @see GameStateService
     */
    GameStateService gameState();

    /**
     * Network transfers. See {@link NetworkConnector}.
     *
     * @return the connector
     * @see NetworkConnector
     */
    NetworkConnector connector();

    /**
     * Punishments. See {@link PunishmentService}.
     *
     * @return the punishment service
     * @see PunishmentService
     */
    PunishmentService punishments();

    /**
     * Subscribe to events. See {@link EventBus}.
     *
     * @return the event bus
     * @see EventBus
     */
    EventBus events();

    /**
     * The systems this instance has enabled, by their ids (for example
     * {@code "economy"}).
     *
     * @return the enabled system ids
     */
    Set<String> enabledSystems();

    /**
     * Check whether one system is enabled.
     *
     * @param system the system id
     * @return {@code true} when the system is on
     */
    default boolean systemEnabled(String system) {
        // Answers with contains on whatever set enabledSystems() returns at call time. Nothing is
        // cached, so an implementation that changes that set also changes this answer.
        return enabledSystems().contains(system);
    }

    /**
     * Names, presence, viewer-scoped display and lookups. See {@link PlayerService}.
     *
     * @return the player service
     * @see PlayerService
     */
    default PlayerService players() {
        // The implementation does not store this service: each call asks PlayerApi for its current
        // one, so this accessor has no Optional and no fallback of its own.
        return PlayerApi.get();
    }

    /**
     * The friend service, absent when none is registered. See {@link FriendService}.
     *
     * @return the friend service, if present
     * @see FriendService
     */
    default Optional<FriendService> friends() {
        // Reads SocialApi's volatile field on each call. It is empty until SocialApi.register has
        // run, and empty again after SocialApi.unregister.
        return SocialApi.friends();
    }

    /**
     * The party service, absent when none is registered. See {@link PartyService}.
     *
     * @return the party service, if present
     * @see PartyService
     */
    default Optional<PartyService> parties() {
        // Uses the same holder as friends(). Both are published by one SocialApi.register call,
        // but either argument may be null, so one can be present without the other.
        return SocialApi.parties();
    }

    /**
     * Moderation reports, absent when none is registered. See {@link ReportService}.
     *
     * @return the report service, if present
     * @see ReportService
     */
    default Optional<ReportService> reports() {
        // Backed by ModerationApi, which registers the report service and the template catalogue
        // separately, so a present report service says nothing about templates.
        return ModerationApi.reports();
    }

    /**
     * The punishment templates, absent when none are registered. See
     * {@link PunishmentTemplates}.
     *
     * @return the punishment templates, if present
     * @see PunishmentTemplates
     */
    default Optional<PunishmentTemplates> punishmentTemplates() {
        // Becomes empty after ModerationApi.unregister, which clears templates and reports
        // together.
        return ModerationApi.templates();
    }

    /**
     * XP and levels, absent when none is registered. See {@link LevelService}.
     *
     * @return the level service, if present
     * @see LevelService
     */
    default Optional<LevelService> levels() {
        // Looked up through LevelApi on every call rather than held here.
        return LevelApi.service();
    }

    /**
     * The vanish service, absent when none is registered. See {@link VanishService}.
     *
     * @return the vanish service, if present
     * @see VanishService
     */
    default Optional<VanishService> vanish() {
        // Like levels(), this is read from VanishApi on every call.
        return VanishApi.service();
    }

    /**
     * The staff-mode service, absent when none is registered. See
     * {@link StaffModeService}.
     *
     * @return the staff-mode service, if present
     * @see StaffModeService
     */
    default Optional<StaffModeService> staffMode() {
        // Read from StaffModeApi on every call, so it can be present on one call and absent on the
        // next.
        return StaffModeApi.staffMode();
    }

    /**
     * The nick service, absent when none is registered. See {@link NickService}.
     *
     * @return the nick service, if present
     * @see NickService
     */
    default Optional<NickService> nicks() {
        // Read from NickApi on every call, so its presence can change between calls.
        return NickApi.service();
    }

    /**
     * Data storage. See {@link DataStorage}.
     *
     * @return the data storage
     * @see DataStorage
     */
    default DataStorage storage() {
        // Has a plain return type, so absence is left to StorageApi.get() rather than shown as an
        // empty Optional.
        return StorageApi.get();
    }

    /**
     * The audit log. See {@link AuditService}.
     *
     * @return the audit service
     * @see AuditService
     */
    default AuditService audit() {
        // Unlike maintenance(), a missing audit service is not reported as empty. orElseThrow
        // throws the exception AdminApi::missing builds, so callers get either a service or an
        // exception, never null.
        return AdminApi.audit()
                .orElseThrow(AdminApi::missing);
    }

    /**
     * Maintenance, absent when none is registered. See {@link MaintenanceService}.
     *
     * @return the maintenance service, if present
     * @see MaintenanceService
     */
    default Optional<MaintenanceService> maintenance() {
        // Stays an Optional, so code that can run without maintenance support should call this and
        // not expect a throw.
        return AdminApi.maintenance();
    }

    /**
     * Notifications. See {@link NotificationService}.
     *
     * @return the notification service
     * @see NotificationService
     */
    default NotificationService notifications() {
        // Same contract as audit(): a missing service throws whatever AdminApi::missing supplies
        // instead of returning empty.
        return AdminApi.notifications()
                .orElseThrow(AdminApi::missing);
    }
}
