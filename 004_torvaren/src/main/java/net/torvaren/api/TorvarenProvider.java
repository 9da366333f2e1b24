/*
 * Static holder of the running Torvaren facade for plugins that do not use the services manager.
 * get() throws while nothing is registered.
 */
package net.torvaren.api;

/**
 * Static access to the {@link Torvaren} instance.
 */
public final class TorvarenProvider {

    private static volatile Torvaren instance;

    private TorvarenProvider() {
        throw new AssertionError();
    }

    /**
     * @return the running instance
     * @throws IllegalStateException when TorvarenCore is not enabled
     */
    public static Torvaren get() {
        var current = instance;
        if (current == null) {
            throw new IllegalStateException("TorvarenCore is not enabled");
        }
        return current;
    }

    public static void register(Torvaren torvaren) {
        instance = torvaren;
    }

    public static void unregister() {
        instance = null;
    }
}
