/*
 * The Vault economy provider, registered in onLoad; its calls go to the economy published in
 * onEnable, in whole units of the primary currency. No VaultUnlocked API is served.
 */
package net.torvaren.core.bridge;

import static net.milkbowl.vault.economy.EconomyResponse.ResponseType.FAILURE;
import static net.milkbowl.vault.economy.EconomyResponse.ResponseType.SUCCESS;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.torvaren.api.TorvarenProvider;
import net.torvaren.api.economy.EconomyService;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicePriority;

/** Registers the Vault economy provider. */
public final class VaultBridge {

    /**
     * Only static members, so the class is never instantiated.
     */
    private VaultBridge() {
        throw new AssertionError();
    }

    /**
     * Only checks that a plugin named Vault is loaded, through the plugin manager.
     */
    public static boolean available(Plugin plugin) {
        return plugin.getServer().getPluginManager().getPlugin("Vault") != null;
    }

    public static boolean register(Plugin plugin) {
        // The provider is registered at Normal priority, so Vault hands out a provider registered
        // at a higher priority instead.
        plugin.getServer().getServicesManager().register(Economy.class, new TorvarenEconomy(), plugin, ServicePriority.Normal);
        return false;
    }

    private static final class TorvarenEconomy implements Economy {

        /**
         * The economy is fetched through TorvarenProvider on every call rather than kept, so the
         * provider can be registered before the economy is published and still reach it
         * afterwards.
         */
        private static EconomyService economy() {
            return TorvarenProvider.get().economy();
        }

        @Override
        public double getBalance(OfflinePlayer player) {
            // join() blocks the calling thread until the balance of the primary currency is read.
            return economy().balance(player.getUniqueId(), economy().primaryCurrency()).join();
        }

        @Override
        public boolean has(OfflinePlayer player, double amount) {
            // One blocking balance read compared with the requested amount.
            return getBalance(player) >= amount;
        }

        @Override
        public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            // The amount is cast to long, which drops the fraction: 2.7 is withdrawn as 2.
            boolean taken = economy().withdraw(player.getUniqueId(), economy().primaryCurrency(), (long) amount).join();
            // The reported balance is read again after the withdrawal, a second blocking call; a
            // refused withdrawal answers FAILURE with the text "Insufficient funds".
            return new EconomyResponse(amount, getBalance(player), taken ? SUCCESS : FAILURE, taken ? null : "Insufficient funds");
        }

        @Override
        public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            // The same cast applies; the deposit future yields the new balance, so no extra read
            // is needed.
            long balance = economy().deposit(player.getUniqueId(), economy().primaryCurrency(), (long) amount).join();
            return new EconomyResponse(amount, balance, SUCCESS, null);
        }
    }
}
