/*
 * The tablist module: each player's entry reads rank-display.before-name and his name in its
 * colour, sorted by rank weight, under the header and footer of the messages. Entries are redrawn
 * on join and every second, so rank and nick changes show up by themselves.
 */
package net.torvaren.core.tablist;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.kyori.adventure.text.Component;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.core.TorvarenCorePlugin;
import net.torvaren.core.api.TablistService;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.core.rank.RankFormatProvider;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scheduler.BukkitTask;

/** Tab list names, header and footer. */
@Singleton
public final class TablistManager implements TablistService, Listener {

    private final TorvarenCorePlugin plugin;
    private final RankFormatProvider ranks;
    private final LocaleService locale;
    private final ProfileService profiles;
    private BukkitTask task;

    @Inject
    public TablistManager(TorvarenCorePlugin plugin, RankFormatProvider ranks, LocaleService locale, ProfileService profiles) {
        this.plugin = plugin;
        this.ranks = ranks;
        this.locale = locale;
        this.profiles = profiles;
    }

    public void start() {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        task = plugin.getServer().getScheduler().runTaskTimer(plugin,
                () -> plugin.getServer().getOnlinePlayers().forEach(this::refresh), 20L, 20L);
    }

    public void stop() {
        if (task != null) task.cancel();
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            player.playerListName(null);
            player.setPlayerListOrder(0);
            player.sendPlayerListHeaderAndFooter(Component.empty(), Component.empty());
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        refresh(event.getPlayer());
    }

    @Override
    public void refresh(Player player) {
        player.playerListName(ranks.beforeName(player));
        player.setPlayerListOrder(Math.max(0, ranks.weight(player)));
        var where = PlayerLocales.of(player, profiles);
        player.sendPlayerListHeaderAndFooter(locale.render("tablist.header", where), locale.render("tablist.footer", where));
    }
}
