/*
 * Holds the level service in a volatile static field, which the Torvaren facade reads on every
 * call.
 */
package net.torvaren.api.level;

import java.util.Optional;

/**
 * Static holder for the level service.
 */
public final class LevelApi {

    private static volatile LevelService service;

    private LevelApi() {
        throw new AssertionError();
    }

    public static Optional<LevelService> service() {
        return Optional.ofNullable(service);
    }

    public static void register(LevelService service) {
        LevelApi.service = service;
    }

    public static void unregister() {
        service = null;
    }
}
