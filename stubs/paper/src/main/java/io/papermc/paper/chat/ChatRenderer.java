// Stand-in for Paper's io.papermc.paper.chat.ChatRenderer: how a chat message looks to each viewer.
package io.papermc.paper.chat;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

@FunctionalInterface
public interface ChatRenderer {
    Component render(Player source, Component sourceDisplayName, Component message, Audience viewer);

    static ChatRenderer defaultRenderer() {
        return (source, name, message, viewer) -> Component.text().append(Component.text("<"), name, Component.text("> "), message).build();
    }
}
