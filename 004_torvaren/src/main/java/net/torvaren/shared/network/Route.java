/*
 * Chooses how a call reaches the proxy: through the first online player other than the one to
 * avoid, else through the bus when it is enabled, else not at all.
 */
package net.torvaren.shared.network;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * The way one call takes to the proxy.
 *
 * @param carrier the player whose connection carries it; null for none
 * @param bus     whether it goes over the bus
 */
public record Route(UUID carrier, boolean bus) {

    /**
     * @param online     the players online now
     * @param avoid      a player not to use; may be null
     * @param busEnabled whether the bus reaches the proxy
     * @return the route
     */
    public static Route choose(List<UUID> online, UUID avoid, boolean busEnabled) {
        for (UUID player : online) {
            if (!player.equals(avoid)) {
                return new Route(player, false);
            }
        }
        return new Route(null, busEnabled);
    }

    public Optional<UUID> player() {
        return Optional.ofNullable(carrier);
    }

    public boolean reachable() {
        return carrier != null || bus;
    }
}
