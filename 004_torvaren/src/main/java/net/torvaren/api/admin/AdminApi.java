/*
 * Holds the audit, maintenance and notification services in volatile static fields, which the
 * Torvaren facade reads on every call. missing() builds the exception the facade throws when a
 * required one is absent.
 */
package net.torvaren.api.admin;

import java.util.Optional;

/**
 * Static holder for the admin service implementations.
 */
public final class AdminApi {

    private static volatile AuditService audit;
    private static volatile MaintenanceService maintenance;
    private static volatile NotificationService notifications;

    private AdminApi() {
        throw new AssertionError();
    }

    public static Optional<AuditService> audit() {
        return Optional.ofNullable(audit);
    }

    public static Optional<MaintenanceService> maintenance() {
        return Optional.ofNullable(maintenance);
    }

    public static Optional<NotificationService> notifications() {
        return Optional.ofNullable(notifications);
    }

    /**
     * Publish the three services; a null argument leaves that service unregistered.
     */
    public static void register(AuditService audit, MaintenanceService maintenance,
                                NotificationService notifications) {
        AdminApi.audit = audit;
        AdminApi.maintenance = maintenance;
        AdminApi.notifications = notifications;
    }

    public static void unregister() {
        audit = null;
        maintenance = null;
        notifications = null;
    }

    /**
     * @return the exception for a service that is not registered
     */
    public static IllegalStateException missing() {
        return new IllegalStateException("The admin services are not registered (is TorvarenCore enabled?)");
    }
}
