/*
 * Picks the locale a player's messages are rendered in: the language stored in his cached
 * profile, which the join records from his client, or his client's language while no profile is
 * cached; anyone else (the console, a player not online) gets config.yml's default locale.
 * LocaleService falls back to the default locale when no messages file matches.
 */
package net.torvaren.core.locale;

import java.util.Locale;

import net.torvaren.api.profile.PlayerProfile;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.shared.config.CoreConfig;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** The locale of a player. */
public final class PlayerLocales {

    private PlayerLocales() {
        throw new AssertionError();
    }

    public static Locale of(Player player, ProfileService profiles) {
        return profiles.getCached(player.getUniqueId())
                .map(PlayerProfile::getLocale)
                .filter(tag -> tag != null && !tag.isBlank())
                .map(Locale::forLanguageTag)
                .orElseGet(player::locale);
    }

    /** A player's locale, or the default locale for the console or a missing player. */
    public static Locale of(CommandSender sender, ProfileService profiles, CoreConfig config) {
        return sender instanceof Player player ? of(player, profiles) : Locale.forLanguageTag(config.defaultLocale());
    }
}
