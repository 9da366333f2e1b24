/*
 * Builds one rank provider at startup and turns its per-player answers into a RankDisplay. The
 * constructor uses a group-based provider when the named plugin is loaded, or the default provider
 * otherwise. It then wraps that choice in the configured display layout, so every lookup passes
 * through the layout first and then through the group or default provider.
 */
package net.torvaren.core.player;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.player.RankDisplay;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.core.TorvarenCorePlugin;
import net.torvaren.core.config.RankDisplaySettings;
import net.torvaren.core.permission.PermissionSnapshots;
import net.torvaren.core.rank.DefaultRankFormatProvider;
import net.torvaren.core.rank.LuckPermsRankFormatProvider;
import net.torvaren.core.rank.RankDisplayProvider;
import net.torvaren.core.rank.RankFormatProvider;
import net.torvaren.shared.platform.CoreServices;

import org.bukkit.entity.Player;

/** Rank provider using LuckPerms groups when that plugin is present, otherwise the default provider. */
@Singleton
public final class RealRanks {
    private final RankFormatProvider real;

    @Inject
    public RealRanks(TorvarenCorePlugin plugin, LocaleService locale, CoreServices services,
                     PermissionSnapshots snapshots, ProfileService profiles, RankDisplaySettings display) {
        // The default provider is built even when the group provider is chosen, because the group
        // provider is given it as its fallback.
        var fallback = new DefaultRankFormatProvider(locale, snapshots, profiles);
        // The plugin check runs once, here; a plugin loaded or removed later does not change the
        // chosen provider.
        RankFormatProvider base = plugin.getServer().getPluginManager().getPlugin("LuckPerms") != null
            ? new LuckPermsRankFormatProvider(services.formatter(), fallback, display.luckPermsMeta()) : fallback;
        this.real = new RankDisplayProvider(base, display, services.formatter());
    }

    public RankDisplay display(Player player) { return display(real, player); }

    /**
     * It is static so a display can be built from any provider. It asks the provider once per
     * field, so each of the six values is computed on its own.
     */
    public static RankDisplay display(RankFormatProvider provider, Player player) {
        return RankDisplays.of(provider.label(player), provider.prefix(player), provider.suffix(player),
            provider.nameColor(player), provider.chatColor(player), provider.weight(player));
    }
}
