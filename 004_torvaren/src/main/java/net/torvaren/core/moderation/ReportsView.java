/*
 * A reports page the proxy sent; kept as its JSON until the reports menu (a later job) reads it.
 */
package net.torvaren.core.moderation;

import com.google.gson.JsonObject;

public record ReportsView(JsonObject message) {

  public static ReportsView parse(JsonObject message) {
    return new ReportsView(message);
  }
}
