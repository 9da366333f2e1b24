/*
 * The rank of every player while no rank plug-in is there: no prefix or suffix, the localised
 * label rank.default in the player's own language, weight 0, a gray name and white chat.
 */
package net.torvaren.core.rank;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.core.permission.PermissionSnapshots;

import org.bukkit.entity.Player;

/** The rank everyone has without LuckPerms, and the fallback of the LuckPerms provider. */
public final class DefaultRankFormatProvider implements RankFormatProvider {

    private final LocaleService locale;
    private final ProfileService profiles;

    public DefaultRankFormatProvider(LocaleService locale, PermissionSnapshots snapshots, ProfileService profiles) {
        this.locale = locale;
        this.profiles = profiles;
    }

    @Override public Component prefix(Player player) { return Component.empty(); }
    @Override public Component label(Player player) { return locale.render("rank.default", PlayerLocales.of(player, profiles)); }
    @Override public int weight(Player player) { return 0; }
    @Override public NamedTextColor nameColor(Player player) { return NamedTextColor.GRAY; }
    @Override public Component suffix(Player player) { return Component.empty(); }
    @Override public TextColor chatColor(Player player) { return NamedTextColor.WHITE; }
}
