/*
 * The network economy: the configured currencies and each player's balance in each of them.
 * Amounts are whole units; withdraw refuses to go below zero.
 */
package net.torvaren.api.economy;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Balances per player and currency.
 */
public interface EconomyService {

    /**
     * @return whether the economy system is on
     */
    boolean enabled();

    /**
     * @return the configured currencies, in config order
     */
    List<Currency> currencies();

    /**
     * @return the currency Vault and /coins use
     */
    Currency primaryCurrency();

    /**
     * @param id a currency id
     * @return the configured currency of that id
     */
    Optional<Currency> currency(String id);

    /**
     * @return the player's balance
     */
    CompletableFuture<Long> balance(UUID player, Currency currency);

    /**
     * @return the new balance
     */
    CompletableFuture<Long> deposit(UUID player, Currency currency, long amount);

    /**
     * @return whether the amount was taken; false when the balance is too low
     */
    CompletableFuture<Boolean> withdraw(UUID player, Currency currency, long amount);

    /**
     * @return the new balance
     */
    CompletableFuture<Long> set(UUID player, Currency currency, long amount);
}
