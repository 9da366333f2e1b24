/*
 * Player reports: the reasons the network offers, filing a report and listing the open ones.
 */
package net.torvaren.api.moderation;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Reports of players by players.
 */
public interface ReportService {

    /**
     * A report reason.
     *
     * @param id   its id
     * @param name its display name
     * @param icon the material shown in menus
     */
    record Reason(String id, String name, String icon) {
    }

    /**
     * An open report.
     *
     * @param id       its id
     * @param reporter who filed it
     * @param target   the reported player
     * @param reason   the reason id
     * @param created  epoch milliseconds
     */
    record Report(String id, UUID reporter, UUID target, String reason, long created) {
    }

    /**
     * @return the reasons, in catalogue order
     */
    List<Reason> reasons();

    /**
     * @return whether the report was filed
     */
    CompletableFuture<Boolean> report(UUID reporter, UUID target, String reason);

    /**
     * @return the open reports, oldest first
     */
    CompletableFuture<List<Report>> open();
}
