/*
 * Punishments of players: bans, mutes, kicks and warnings with reason, issuer and end, stored with
 * the network's data. until of 0 or less means permanent.
 */
package net.torvaren.api.moderation;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Issues, lists and revokes punishments.
 */
public interface PunishmentService {

    /** The kinds of punishment. */
    enum Type { BAN, MUTE, KICK, WARN }

    /**
     * One punishment.
     *
     * @param id      its id
     * @param player  the punished player
     * @param type    the kind
     * @param reason  the reason
     * @param issuer  who issued it; null for the console
     * @param created epoch milliseconds
     * @param until   epoch milliseconds of its end; 0 or less for permanent
     * @param revoked whether it was lifted
     */
    record Punishment(String id, UUID player, Type type, String reason, UUID issuer,
                      long created, long until, boolean revoked) {
        /**
         * @param now epoch milliseconds
         * @return whether it is in force at that time
         */
        public boolean active(long now) {
            return !revoked && (until <= 0 || until > now);
        }
    }

    /**
     * @param durationMillis 0 or less for permanent
     * @return the stored punishment
     */
    CompletableFuture<Punishment> punish(UUID player, Type type, String reason, UUID issuer,
                                         long durationMillis);

    /**
     * @return every punishment of the player, newest first
     */
    CompletableFuture<List<Punishment>> history(UUID player);

    /**
     * @return whether a punishment of that id was in force and is now lifted
     */
    CompletableFuture<Boolean> revoke(String id, UUID actor);
}
