/*
 * Holds the player service in a volatile static field. get() throws while none is registered,
 * which Torvaren#players passes on.
 */
package net.torvaren.api.player;

/**
 * Static holder for the player service.
 */
public final class PlayerApi {

    private static volatile PlayerService service;

    private PlayerApi() {
        throw new AssertionError();
    }

    /**
     * @return the player service
     * @throws IllegalStateException when none is registered
     */
    public static PlayerService get() {
        var current = service;
        if (current == null) {
            throw new IllegalStateException("The player service is not registered (is TorvarenCore enabled?)");
        }
        return current;
    }

    public static void register(PlayerService service) {
        PlayerApi.service = service;
    }

    public static void unregister() {
        service = null;
    }
}
