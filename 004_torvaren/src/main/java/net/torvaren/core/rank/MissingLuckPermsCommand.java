/*
 * /rank while LuckPerms is missing: every use gets the localised hint that ranks need LuckPerms.
 */
package net.torvaren.core.rank;

import java.util.List;

import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.shared.config.CoreConfig;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;

/** The /rank reply without LuckPerms. */
public final class MissingLuckPermsCommand implements TabExecutor {

    private final LocaleService locale;
    private final ProfileService profiles;
    /**
     * The config is used only together with the profiles, to pick the language of the reply
     * through PlayerLocales.
     */
    private final CoreConfig config;

    public MissingLuckPermsCommand(LocaleService locale, ProfileService profiles, CoreConfig config) {
        this.locale = locale;
        this.profiles = profiles;
        this.config = config;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The same hint goes out whatever the arguments. Returning true keeps Bukkit from also
        // printing the command's usage text.
        sender.sendMessage(locale.render("rank.missing-luckperms", PlayerLocales.of(sender, profiles, config)));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // An empty list suggests nothing; returning null would make Bukkit suggest player names.
        return List.of();
    }
}
