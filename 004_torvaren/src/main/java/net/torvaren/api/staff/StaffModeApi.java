/*
 * Holds the staff-mode service in a volatile static field, which the Torvaren facade reads on
 * every call.
 */
package net.torvaren.api.staff;

import java.util.Optional;

/**
 * Static holder for the staff-mode service.
 */
public final class StaffModeApi {

    private static volatile StaffModeService service;

    private StaffModeApi() {
        throw new AssertionError();
    }

    public static Optional<StaffModeService> staffMode() {
        return Optional.ofNullable(service);
    }

    public static void register(StaffModeService service) {
        StaffModeApi.service = service;
    }

    public static void unregister() {
        service = null;
    }
}
