/*
 * The chat module's format: the rank before the name, the name in its colour and the message in
 * the chat colour; a player's own &-codes count only with the chat-format perk (NickPerks).
 */
package net.torvaren.core.chat;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.torvaren.core.api.ChatService;
import net.torvaren.core.nick.NickPerks;
import net.torvaren.core.rank.RankFormatProvider;
import net.torvaren.shared.text.TextFormatter;

import org.bukkit.entity.Player;

/** The chat format. */
@Singleton
public final class ChatDecorations implements ChatService {

    private final RankFormatProvider ranks;
    private final NickPerks perks;

    @Inject
    public ChatDecorations(RankFormatProvider ranks, NickPerks perks) {
        this.ranks = ranks;
        this.perks = perks;
    }

    @Override
    public Component render(Player sender, Component message) {
        return render(sender, message, false);
    }

    Component render(Player sender, Component message, boolean own) {
        String text = TextFormatter.plain(message);
        Component body = perks.has(sender, "torvaren.chat.format")
                ? LegacyComponentSerializer.legacyAmpersand().deserialize(text) : Component.text(text);
        return Component.textOfChildren(ranks.beforeName(sender, own ? ranks.ownPrefix(sender) : ranks.prefix(sender)), Component.text(": ", NamedTextColor.DARK_GRAY),
                body.colorIfAbsent(ranks.chatColor(sender)));
    }
}
