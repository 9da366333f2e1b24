/*
 * The Torvaren facade other plugins get: the core services and network singletons CoreServices
 * hands it, and the systems config.yml switches on.
 */
package net.torvaren.shared.platform;

import java.util.Set;

import net.torvaren.api.Torvaren;
import net.torvaren.api.brand.Branding;
import net.torvaren.api.economy.EconomyService;
import net.torvaren.api.event.EventBus;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.messaging.MessageBus;
import net.torvaren.api.moderation.PunishmentService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.api.server.GameStateService;
import net.torvaren.api.server.NetworkConnector;
import net.torvaren.api.server.ServerDirectory;
import net.torvaren.api.server.ServerStatusService;

/**
 * A record whose accessors, such as servers(), serverStatus() and enabledSystems(), match methods
 * of Torvaren by name and so implement them; it keeps the references CoreServices.torvaren passes
 * and copies none of them, so the services it returns are the same live instances CoreServices
 * holds, and the systems set is the unmodifiable one built there.
 */
record CoreTorvaren(String serverId, Branding branding, ProfileService profiles, EconomyService economy,
                    LocaleService locale, MessageBus messageBus, ServerDirectory servers,
                    ServerStatusService serverStatus, GameStateService gameState, NetworkConnector connector,
                    PunishmentService punishments, EventBus events, Set<String> enabledSystems)
        implements Torvaren {
}
