// Stand-in for Paper's org.bukkit.event.player.PlayerLocaleChangeEvent.
package org.bukkit.event.player;

import java.util.Locale;

import org.bukkit.entity.Player;

public class PlayerLocaleChangeEvent extends PlayerEvent {
    private final Locale locale;

    public PlayerLocaleChangeEvent(Player who, String locale) {
        super(who);
        this.locale = Locale.forLanguageTag(locale.replace('_', '-'));
    }

    public Locale locale() { return locale; }
}
