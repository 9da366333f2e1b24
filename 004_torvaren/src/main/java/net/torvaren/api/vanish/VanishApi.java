/*
 * Holds the vanish service in a volatile static field, which the Torvaren facade reads on every
 * call.
 */
package net.torvaren.api.vanish;

import java.util.Optional;

/**
 * Static holder for the vanish service.
 */
public final class VanishApi {

    private static volatile VanishService service;

    private VanishApi() {
        throw new AssertionError();
    }

    public static Optional<VanishService> service() {
        return Optional.ofNullable(service);
    }

    public static void register(VanishService service) {
        VanishApi.service = service;
    }

    public static void unregister() {
        service = null;
    }
}
