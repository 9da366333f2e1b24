/*
 * /economy give|take|set <player> <amount> [currency] (torvaren.economy) for online players.
 */
package net.torvaren.core.command;

import static net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.unparsed;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.torvaren.api.economy.Currency;
import net.torvaren.api.economy.EconomyService;
import net.torvaren.core.TorvarenCorePlugin;
import net.torvaren.core.admin.Replies;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

/** The economy admin command. */
@Singleton
public final class EconomyCommand implements TabExecutor {

    private final TorvarenCorePlugin plugin;
    private final EconomyService economy;
    private final Replies replies;

    @Inject
    public EconomyCommand(TorvarenCorePlugin plugin, EconomyService economy, Replies replies) {
        this.plugin = plugin;
        this.economy = economy;
        this.replies = replies;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!replies.permitted(sender, "torvaren.economy")) {
            return true;
        }
        // Any count other than three or four arguments gives an empty action, which leads to the
        // usage reply; "/economy give Steve" has two and is refused.
        String action = args.length == 3 || args.length == 4 ? args[0].toLowerCase(Locale.ROOT) : "";
        if (!List.of("give", "take", "set").contains(action)) {
            replies.send(sender, "economy.usage");
            return true;
        }
        // Only a player online under exactly this name is found.
        Player player = plugin.getServer().getPlayerExact(args[1]);
        // The fourth argument names a currency; without it the primary currency is used.
        Optional<Currency> named = args.length == 4 ? economy.currency(args[3]) : Optional.of(economy.primaryCurrency());
        // Checks run in order, player, amount, currency, and only the first failure is reported;
        // the amount must be one to eighteen digits, so signs and decimals are refused, zero is
        // accepted and the value always fits in a long.
        String refusal = player == null ? "general.player-not-found" : !args[2].matches("\\d{1,18}") ? "economy.bad-amount"
                : named.isEmpty() ? "economy.unknown-currency" : null;
        if (refusal != null) {
            // All three placeholders are given, so each refusal key can use whichever it needs;
            // currency is the last argument, which with three arguments is the amount.
            replies.send(sender, refusal, unparsed("player", args[1]), unparsed("amount", args[2]),
                    unparsed("currency", args[args.length - 1]));
            return true;
        }
        UUID id = player.getUniqueId();
        Currency currency = named.get();
        long amount = Long.parseLong(args[2]);
        // Each branch yields the balance after the change, or null when a withdrawal was refused.
        CompletableFuture<Long> balance = switch (action) {
            case "give" -> economy.deposit(id, currency, amount);
            case "take" -> economy.withdraw(id, currency, amount)
                    .thenCompose(taken -> taken ? economy.balance(id, currency) : CompletableFuture.completedFuture(null));
            default -> economy.set(id, currency, amount);
        };
        // The reply goes through the scheduler onto the server thread; null selects
        // economy.too-low, anything else economy.changed with the new balance.
        balance.thenAccept(now -> plugin.getServer().getScheduler().runTask(plugin, () -> replies.send(sender,
                now == null ? "economy.too-low" : "economy.changed", unparsed("player", player.getName()), unparsed("amount", args[2]),
                unparsed("currency", currency.id()), unparsed("balance", String.valueOf(now)))));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // No completions are offered for any argument.
        return List.of();
    }
}
