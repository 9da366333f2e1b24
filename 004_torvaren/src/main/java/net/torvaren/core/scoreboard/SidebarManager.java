/*
 * The sidebar module: under the brand as title, each player's sidebar shows his rank on its own
 * (rank-display.alone). Drawn on join and every second, so rank changes show up by themselves.
 */
package net.torvaren.core.scoreboard;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.torvaren.core.TorvarenCorePlugin;
import net.torvaren.core.api.SidebarService;
import net.torvaren.core.rank.RankFormatProvider;
import net.torvaren.shared.text.TextFormatter;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

/** The sidebar shown to each player. */
@Singleton
public final class SidebarManager implements SidebarService, Listener {

    /**
     * The objective name marks this module's board. refresh looks for it to tell its own board
     * from any other scoreboard.
     */
    private static final String OBJECTIVE = "torvaren";

    private final TorvarenCorePlugin plugin;
    private final RankFormatProvider ranks;
    private final TextFormatter formatter;
    /**
     * Set by start and still null before it, which is why stop checks it.
     */
    private BukkitTask task;

    @Inject
    public SidebarManager(TorvarenCorePlugin plugin, RankFormatProvider ranks, TextFormatter formatter) {
        this.plugin = plugin;
        this.ranks = ranks;
        this.formatter = formatter;
    }

    /**
     * The timer first runs after 20 ticks and then every 20 ticks, about once a second. The join
     * handler covers the first second after a join.
     */
    public void start() {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        task = plugin.getServer().getScheduler().runTaskTimer(plugin,
                () -> plugin.getServer().getOnlinePlayers().forEach(this::refresh), 20L, 20L);
    }

    /**
     * Giving every online player the main scoreboard drops the per-player boards this class
     * created.
     */
    public void stop() {
        if (task != null) task.cancel();
        plugin.getServer().getOnlinePlayers().forEach(player ->
                player.setScoreboard(plugin.getServer().getScoreboardManager().getMainScoreboard()));
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        refresh(event.getPlayer());
    }

    @Override
    public void refresh(Player player) {
        // A player whose current scoreboard lacks the objective gets a fresh board of his own.
        // That happens on first join, or after something else has set his scoreboard. After that
        // the same board is found and reused each second.
        Objective objective = player.getScoreboard().getObjective(OBJECTIVE);
        if (objective == null) {
            Scoreboard board = plugin.getServer().getScoreboardManager().getNewScoreboard();
            // The title is formatted only when the board is created, so a later change to the
            // brand shows only on new boards.
            objective = board.registerNewObjective(OBJECTIVE, Criteria.DUMMY, formatter.format("<brand_primary><bold>%brand%"));
            objective.setDisplaySlot(DisplaySlot.SIDEBAR);
            player.setScoreboard(board);
        }
        // The sidebar has one score, keyed "rank". Its custom name shows the label instead.
        // ownLabel is used so the player sees his own rank even under a layer that shows others
        // something different.
        var rank = objective.getScore("rank");
        rank.customName(ranks.ownLabel(player));
        rank.setScore(1);
    }
}
