/*
 * The chat module's format. For now it returns the message as written; the rank before the name,
 * the name and chat colours and the chat-format perk come with the chat job (T15).
 */
package net.torvaren.core.chat;

import com.google.inject.Singleton;

import net.kyori.adventure.text.Component;
import net.torvaren.core.api.ChatService;

import org.bukkit.entity.Player;

/** The chat format. */
@Singleton
public final class ChatDecorations implements ChatService {

    @Override
    public Component render(Player sender, Component message) {
        return message;
    }
}
