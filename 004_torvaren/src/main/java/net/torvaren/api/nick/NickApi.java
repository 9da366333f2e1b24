/*
 * Holds the nick service in a volatile static field, which the Torvaren facade reads on every call.
 */
package net.torvaren.api.nick;

import java.util.Optional;

/**
 * Static holder for the nick service.
 */
public final class NickApi {

    private static volatile NickService service;

    private NickApi() {
        throw new AssertionError();
    }

    public static Optional<NickService> service() {
        return Optional.ofNullable(service);
    }

    public static void register(NickService service) {
        NickApi.service = service;
    }

    public static void unregister() {
        service = null;
    }
}
