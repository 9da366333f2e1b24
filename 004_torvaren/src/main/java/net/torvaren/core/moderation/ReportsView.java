/*
 * A page of reports the proxy sent: its session, paging, and each report's who, whom, why, when, state.
 */
package net.torvaren.core.moderation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * session is sent back with every click so the proxy can tell which listing the click belongs to.
 */
public record ReportsView(int session, int page, int pages, List<Report> reports) {

  public record Report(String id, String reporter, String target, String reason, long created, String state) {
  }

  /**
   * id, reporter, target and reason must be present, because Gson's get returns null for an absent
   * member and getAsString on it throws. created defaults to 0 and state to an empty string.
   */
  public static ReportsView parse(JsonObject message) {
    List<Report> reports = new ArrayList<>();
    for (JsonElement element : message.getAsJsonArray("reports")) {
      JsonObject report = element.getAsJsonObject();
      reports.add(new Report(report.get("id").getAsString(), report.get("reporter").getAsString(),
          report.get("target").getAsString(), report.get("reason").getAsString(),
          report.has("created") ? report.get("created").getAsLong() : 0L,
          report.has("state") ? report.get("state").getAsString() : ""));
    }
    // Without page the view is page 1. Without pages it equals page, so a bare message is page 1
    // of 1 and no arrows show.
    int page = message.has("page") ? message.get("page").getAsInt() : 1;
    return new ReportsView(message.get("session").getAsInt(), page,
        message.has("pages") ? message.get("pages").getAsInt() : page, List.copyOf(reports));
  }
}
