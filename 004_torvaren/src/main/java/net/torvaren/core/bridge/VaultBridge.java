/*
 * The Vault economy provider. For now it reports Vault as missing, so onLoad registers nothing;
 * the provider comes with the economy job (T6).
 */
package net.torvaren.core.bridge;

import org.bukkit.plugin.Plugin;

/** Registers the Vault economy provider. */
public final class VaultBridge {

    private VaultBridge() {
        throw new AssertionError();
    }

    public static boolean available(Plugin plugin) {
        return false;
    }

    public static boolean register(Plugin plugin) {
        return false;
    }
}
