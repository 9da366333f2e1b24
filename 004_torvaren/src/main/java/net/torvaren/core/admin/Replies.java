/*
 * Sends localised replies to command senders: a player reads his profile's locale, the console and
 * every other sender the configured default. Shared by the commands of the admin, network, vanish,
 * staff, nick, moderation and essentials packages.
 */
package net.torvaren.core.admin;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.shared.config.CoreConfig;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@Singleton
public final class Replies {

    private final LocaleService locale;
    private final ProfileService profiles;
    private final CoreConfig config;

    @Inject
    public Replies(LocaleService locale, ProfileService profiles, CoreConfig config) {
        this.locale = locale;
        this.profiles = profiles;
        this.config = config;
    }

    public Locale locale(CommandSender sender) {
        return PlayerLocales.of(sender, profiles, config);
    }

    public Component render(CommandSender sender, String key, TagResolver... resolvers) {
        return locale.render(key, locale(sender), resolvers);
    }

    public void send(CommandSender sender, String key, TagResolver... resolvers) {
        sender.sendMessage(render(sender, key, resolvers));
    }

    public boolean permitted(CommandSender sender, String permission) {
        if (sender.hasPermission(permission)) {
            return true;
        }
        send(sender, "general.no-permission");
        return false;
    }

    public Player player(CommandSender sender) {
        if (sender instanceof Player player) {
            return player;
        }
        send(sender, "general.players-only");
        return null;
    }
}
