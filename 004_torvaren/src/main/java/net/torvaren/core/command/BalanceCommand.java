/*
 * /balance (/bal) and one command per currency: the sender's balance, or with
 * torvaren.balance.others an online player's.
 */
package net.torvaren.core.command;

import static net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.unparsed;

import java.util.List;
import java.util.Locale;

import net.torvaren.api.economy.Currency;
import net.torvaren.api.economy.EconomyService;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.core.TorvarenCorePlugin;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.shared.config.CoreConfig;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** A balance command, registered straight into the command map. */
public final class BalanceCommand extends Command {

    /**
     * Null for the plain balance command, which then shows the primary currency; set for each
     * per-currency command.
     */
    private final Currency currency;
    private final TorvarenCorePlugin plugin;
    private final ProfileService profiles;
    private final EconomyService economy;
    private final LocaleService locale;
    private final CoreConfig config;

    public BalanceCommand(String name, List<String> aliases, Currency currency, TorvarenCorePlugin plugin,
                          ProfileService profiles, EconomyService economy, LocaleService locale, CoreConfig config) {
        // The usage text carries the command's own name, for example "/bal [player]" for a command
        // named bal.
        super(name, "Shows a balance", "/" + name + " [player]", aliases);
        this.currency = currency;
        this.plugin = plugin;
        this.profiles = profiles;
        this.economy = economy;
        this.locale = locale;
        this.config = config;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // The locale is chosen up front, so the reply sent later from the scheduler uses the
        // sender's locale.
        Locale target = PlayerLocales.of(sender, profiles, config);
        boolean others = sender.hasPermission("torvaren.balance.others");
        // No arguments and a player sender pick the sender; an argument plus the others permission
        // looks up an online player by exact name; every other case leaves null.
        Player player = args.length == 0 && sender instanceof Player self ? self
                : args.length > 0 && others ? plugin.getServer().getPlayerExact(args[0]) : null;
        if (player == null) {
            // The cause of a null target follows from the arguments: none means the sender is not
            // a player, a name with permission means nobody online has it, a name without
            // permission means no permission, even when that player is online.
            String key = args.length == 0 ? "general.players-only" : others ? "general.player-not-found" : "general.no-permission";
            sender.sendMessage(locale.render(key, target, unparsed("player", String.join(" ", args))));
            return true;
        }
        // Per-currency commands show their own currency, the plain command the primary one.
        Currency shown = currency != null ? currency : economy.primaryCurrency();
        // The balance arrives on a future, possibly off the main thread, so the message is sent
        // from a task scheduled back on the server thread.
        economy.balance(player.getUniqueId(), shown).thenAccept(amount -> plugin.getServer().getScheduler().runTask(plugin,
                () -> sender.sendMessage(locale.render("economy.balance", target, unparsed("player", player.getName()),
                        unparsed("amount", String.valueOf(amount)), unparsed("currency", shown.id())))));
        // Always true, so Bukkit never prints the usage line; every error is answered above.
        return true;
    }
}
