/*
 * The chat module's service for other plug-ins: the chat line a player's message turns into.
 */
package net.torvaren.core.api;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

/** Renders chat lines the way the chat module shows them. */
public interface ChatService {

    /**
     * @param sender  the player who wrote
     * @param message what he wrote
     * @return the decorated line: rank, coloured name and the message in his chat colour
     */
    Component render(Player sender, Component message);
}
