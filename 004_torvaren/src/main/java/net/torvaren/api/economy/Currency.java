/*
 * A currency of the network, known by its lower-case id. Two currencies are equal when their ids
 * are, so of("Coins") and COINS are the same currency.
 */
package net.torvaren.api.economy;

import java.util.Locale;

/**
 * A currency.
 *
 * @param id the lower-case id, for example {@code coins}
 */
public record Currency(String id) {

    public static final Currency COINS = new Currency("coins");
    public static final Currency GEMS = new Currency("gems");

    public Currency {
        id = id.trim().toLowerCase(Locale.ROOT);
        if (id.isEmpty()) {
            throw new IllegalArgumentException("a currency id must not be empty");
        }
    }

    /**
     * @param id the id, in any case
     * @return the currency of that id
     */
    public static Currency of(String id) {
        return new Currency(id);
    }
}
