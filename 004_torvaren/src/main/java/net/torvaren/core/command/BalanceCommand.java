/*
 * /balance (/bal) and one command per currency. For now a plain body; the balance replies come
 * with the economy job (T6).
 */
package net.torvaren.core.command;

import java.util.List;

import net.torvaren.api.economy.Currency;
import net.torvaren.api.economy.EconomyService;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.core.TorvarenCorePlugin;
import net.torvaren.shared.config.CoreConfig;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/** A balance command, registered straight into the command map. */
public final class BalanceCommand extends Command {

    public BalanceCommand(String name, List<String> aliases, Currency currency, TorvarenCorePlugin plugin,
                          ProfileService profiles, EconomyService economy, LocaleService locale, CoreConfig config) {
        super(name, "Shows a balance", "/" + name + " [player]", aliases);
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        return true;
    }
}
