// Stand-in for PlaceholderAPI's Relational: placeholders about two players (%rel_identifier_params%).
package me.clip.placeholderapi.expansion;

import org.bukkit.entity.Player;

public interface Relational {
    String onPlaceholderRequest(Player one, Player two, String identifier);
}
