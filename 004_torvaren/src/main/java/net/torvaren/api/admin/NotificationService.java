/*
 * Notifications across the network: a message for one player wherever he is, or for every online
 * staff member holding a permission.
 */
package net.torvaren.api.admin;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Sends MiniMessage notifications across the network.
 */
public interface NotificationService {

    /**
     * @param player the player
     * @param message MiniMessage text
     * @return whether it was delivered or queued
     */
    CompletableFuture<Boolean> notify(UUID player, String message);

    /**
     * @param permission the permission a receiver needs
     * @param message MiniMessage text
     * @return whether it was sent
     */
    CompletableFuture<Boolean> notifyStaff(String permission, String message);
}
