/*
 * Publishes the report service and the punishment template catalogue through two volatile static
 * fields. Each is set by its own register method, and unregister() clears both.
 */
package net.torvaren.api.moderation;

import java.util.Optional;

/**
 * Static holder for the moderation service implementations.
 */
public final class ModerationApi {

    /**
     * Volatile so that a register call on one thread is seen by readers on other threads without
     * locking; null means not registered.
     */
    private static volatile ReportService reports;
    private static volatile PunishmentTemplates templates;

    private ModerationApi() {
        throw new AssertionError();
    }

    /**
     * The report service, if registered.
     *
     * @return the service, or empty
     */
    public static Optional<ReportService> reports() {
        return Optional.ofNullable(reports);
    }

    /**
     * The punishment template catalogue, if registered.
     *
     * @return the catalogue, or empty
     */
    public static Optional<PunishmentTemplates> templates() {
        return Optional.ofNullable(templates);
    }

    /**
     * Publish the report service.
     *
     * @param service the implementation
     */
    public static void registerReports(ReportService service) {
        // Overwrites any earlier service. Passing null makes reports() empty again, because it
        // wraps the field with ofNullable.
        reports = service;
    }

    /**
     * Publish the punishment template catalogue.
     *
     * @param service the implementation
     */
    public static void registerTemplates(PunishmentTemplates service) {
        templates = service;
    }

    /**
     * Clear both services.
     */
    public static void unregister() {
        reports = null;
        templates = null;
    }
}
