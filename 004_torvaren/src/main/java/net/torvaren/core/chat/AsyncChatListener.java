/*
 * The chat module's listener. For now it has no handler; applying ChatDecorations to each chat
 * message comes with the chat job (T15).
 */
package net.torvaren.core.chat;

import com.google.inject.Singleton;

import org.bukkit.event.Listener;

/** Applies the chat format. */
@Singleton
public final class AsyncChatListener implements Listener {
}
