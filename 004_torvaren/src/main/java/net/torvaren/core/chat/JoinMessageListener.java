/*
 * The join-messages module: join and leave lines with the brand prefix and the rank before the
 * shown name, in the server's default locale. Runs before the vanish listener, which silences
 * vanished players.
 */
package net.torvaren.core.chat;

import static net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.component;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.core.rank.RankFormatProvider;
import net.torvaren.shared.config.CoreConfig;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** Sets the join and quit messages. */
@Singleton
public final class JoinMessageListener implements Listener {

    private final LocaleService locale;
    private final RankFormatProvider ranks;
    private final CoreConfig config;

    @Inject
    public JoinMessageListener(LocaleService locale, RankFormatProvider ranks, CoreConfig config) {
        this.locale = locale;
        this.ranks = ranks;
        this.config = config;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        event.joinMessage(line("join-messages.join", event.getPlayer()));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        event.quitMessage(line("join-messages.quit", event.getPlayer()));
    }

    private Component line(String key, Player player) {
        return locale.render(key, Locale.forLanguageTag(config.defaultLocale()), component("player", ranks.beforeName(player)));
    }
}
