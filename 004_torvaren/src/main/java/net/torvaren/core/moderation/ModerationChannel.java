/*
 * Sends and receives JSON plugin messages on one channel shared with the proxy. Incoming bytes are
 * parsed as a UTF-8 JSON object whose type field picks a case. Mute changes update an in-memory
 * map. Menu and social payloads go to components fetched through providers. Network answers and
 * events go to handlers that other code installs through the setters. Outgoing methods build a
 * JSON object carrying a type and the acting player's UUID, and send it through that player's
 * connection. The mute map and the volatile handler fields are the only state shared across calls.
 */
package net.torvaren.core.moderation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.torvaren.core.TorvarenCorePlugin;
import net.torvaren.core.network.ArrivalTracker;
import net.torvaren.core.social.SocialClient;

import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

/**
 * Moderation sync with the proxy: mute state arrives as one plugin message per change, alongside
 * menu, social and network traffic on the same channel.
 *
 * <p>Mutes live in memory only. Expired mutes are treated as absent and dropped lazily on read.
 */
@Singleton
public final class ModerationChannel implements PluginMessageListener {
  public static final String ID = "torvaren:moderation";

  private final TorvarenCorePlugin plugin;
  /**
   * Menus and the social client are resolved through providers when a message needs them, not when
   * this channel is constructed.
   */
  private final Provider<ReportMenu> reportMenu;
  private final ArrivalTracker arrivals;
  private final Provider<PunishMenu> punishMenu;
  private final Provider<SocialClient> social;
  private final Provider<ReportsMenu> reportsMenu;

  /** One active mute as the proxy states it; {@code until} of 0 or less means permanent. */
  public record Mute(long until, String reason, String id, String appeal) {
    public boolean active(long now) {
      // Example: until 1000 is active at now 999 and expired at now 1000; an until of 0 or -1
      // never expires.
      return until <= 0 || until > now;
    }
  }

  /**
   * A concurrent map, so puts from incoming messages and reads or removals through mute and forget
   * need no extra locking.
   */
  private final Map<UUID, Mute> mutes = new ConcurrentHashMap<>();
  /** Handler for player answers; null until one is installed. */
  private volatile BiConsumer<Player, JsonObject> playerAnswers;
  /** Listener told of every locale sent to the proxy; null until one is installed. */
  private volatile BiConsumer<Player, Locale> localeReports;
  /** Handlers for network answers and events; null until installed. */
  private volatile BiConsumer<Player, JsonObject> remoteAnswers;
  private volatile Consumer<JsonObject> remoteEvents;

  @Inject
  public ModerationChannel(
      TorvarenCorePlugin plugin,
      Provider<ReportMenu> reportMenu,
      ArrivalTracker arrivals,
      Provider<PunishMenu> punishMenu,
      Provider<SocialClient> social,
      Provider<ReportsMenu> reportsMenu) {
    this.plugin = plugin;
    this.reportMenu = reportMenu;
    this.arrivals = arrivals;
    this.punishMenu = punishMenu;
    this.social = social;
    this.reportsMenu = reportsMenu;
  }

  @Override
  public void onPluginMessageReceived(String channel, Player carrier, byte[] data) {
    // Messages on other channels are ignored without logging.
    if (!ID.equals(channel)) {
      return;
    }
    try {
      // A parse error, a non-object payload, or a missing uuid or type field throws a
      // RuntimeException. The catch below turns it into a warning, so nothing escapes this method.
      JsonObject message =
          JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
      UUID uuid = UUID.fromString(message.get("uuid").getAsString());
      switch (message.get("type").getAsString()) {
        // A new mute replaces any earlier one for the same player. until is required, while
        // reason, id and appeal default to empty strings.
        case "mute" ->
            mutes.put(
                uuid,
                new Mute(
                    message.get("until").getAsLong(),
                    text(message, "reason"),
                    text(message, "id"),
                    text(message, "appeal")));
        // Unmuting a player with no stored mute does nothing.
        case "unmute" -> mutes.remove(uuid);
        // Records the arrival of the carrier itself, with the server it came from if given.
        case "arrival" -> {
          if (carrier.getUniqueId().equals(uuid)) {
            arrivals.arrived(uuid, message.has("from") ? message.get("from").getAsString() : "");
          }
        }
        case "report-menu" -> {
          // Menus open only when the message names the carrier, since open is called on the
          // carrier; a message naming another player is dropped.
          if (carrier.getUniqueId().equals(uuid)) {
            List<ReportMenu.Reason> reasons = new ArrayList<>();
            // Each reason needs id, name and icon. If one is missing, the call throws and the
            // whole menu is skipped with a warning.
            for (JsonElement element : message.getAsJsonArray("reasons")) {
              JsonObject reason = element.getAsJsonObject();
              reasons.add(new ReportMenu.Reason(
                  reason.get("id").getAsString(),
                  reason.get("name").getAsString(),
                  reason.get("icon").getAsString()));
            }
            reportMenu.get().open(carrier,
                UUID.fromString(message.get("target").getAsString()),
                message.get("target-name").getAsString(), reasons);
          }
        }
        case "punish-menu" -> {
          if (carrier.getUniqueId().equals(uuid)) {
            openPunishMenu(carrier, message);
          }
        }
        case "reports-menu" -> {
          if (carrier.getUniqueId().equals(uuid)) {
            reportsMenu.get().open(carrier, ReportsView.parse(message));
          }
        }
        case "social-view" -> { if (carrier.getUniqueId().equals(uuid)) social.get().receive(carrier, message); }
        case "social-answer" -> { if (carrier.getUniqueId().equals(uuid)) social.get().answer(carrier, message); }
        // Party sync is passed on no matter which player carried it.
        case "party-sync" -> social.get().party(message);
        // Answers go only to the carrier they address; events go to the handler regardless.
        case "network-answer" -> {
          // Reading the volatile field once into a local keeps the null check and the call on the
          // same handler, even if another is installed in between.
          var handler = remoteAnswers;
          if (handler != null && carrier.getUniqueId().equals(uuid)) {
            handler.accept(carrier, message);
          }
        }
        case "network-event" -> { var handler = remoteEvents; if (handler != null) handler.accept(message); }
        case "player-answer" -> { var handler = playerAnswers; if (handler != null && carrier.getUniqueId().equals(uuid)) handler.accept(carrier, message); }
        // Unknown types are ignored silently, but only after uuid has been parsed, so they still
        // need a valid uuid.
        default -> { }
      }
    } catch (RuntimeException broken) {
      // Only the exception message is logged, not the payload.
      plugin.getLogger().warning("Ignoring malformed moderation message: " + broken.getMessage());
    }
  }

  /**
   * Unpacks the punish panel the proxy assembled: the title, the head item with its lore, and the
   * template offers, each carrying its lore lines into the item.
   */
  private void openPunishMenu(Player staff, JsonObject message) {
    // Templates keep their JSON array order. Each needs id, icon and name, while a missing or
    // non-array lore gives an empty list.
    List<PunishMenu.Entry> entries = new ArrayList<>();
    for (JsonElement element : message.getAsJsonArray("templates")) {
      JsonObject entry = element.getAsJsonObject();
      entries.add(new PunishMenu.Entry(
          entry.get("id").getAsString(),
          entry.get("icon").getAsString(),
          entry.get("name").getAsString(),
          strings(entry, "lore")));
    }
    // The target UUID is required; title and head fall back to empty strings and head-lore to an
    // empty list.
    punishMenu.get().open(staff,
        UUID.fromString(message.get("target").getAsString()),
        text(message, "title"),
        text(message, "head"),
        strings(message, "head-lore"),
        entries);
  }

  private static String text(JsonObject message, String key) {
    JsonElement value = message.get(key);
    // Missing keys and explicit JSON nulls both map to the empty string.
    return value == null || value.isJsonNull() ? "" : value.getAsString();
  }

  private static List<String> strings(JsonObject message, String key) {
    List<String> values = new ArrayList<>();
    // An absent key or a non-array value gives an empty, mutable list instead of an error.
    if (message.has(key) && message.get(key).isJsonArray()) {
      message.getAsJsonArray(key).forEach(element -> values.add(element.getAsString()));
    }
    return values;
  }

  /** The player's active mute, or {@code null}. Expired entries self-clean. */
  public Mute mute(UUID player) {
    Mute mute = mutes.get(player);
    // Expiry is checked against the wall clock on each call. Example: a mute with until 5000 read
    // at 6000 is removed from the map and null is returned. Only that entry is removed, so a mute
    // stored meanwhile stays.
    if (mute != null && !mute.active(System.currentTimeMillis())) {
      mutes.remove(player, mute);
      return null;
    }
    return mute;
  }

  /** Removes the player's stored mute. */
  public void forget(UUID player) {
    // Removes regardless of expiry; nothing is sent to the proxy.
    mutes.remove(player);
  }

  /** Tells the proxy whether this player holds operator rights on this server. */
  public void sendOperator(Player player) {
    JsonObject message = new JsonObject();
    message.addProperty("type", "operator");
    message.addProperty("uuid", player.getUniqueId().toString());
    // Sends the isOp value at the time of the call.
    message.addProperty("op", player.isOp());
    // The message goes out through this player's own connection.
    player.sendPluginMessage(plugin, ID, message.toString().getBytes(StandardCharsets.UTF_8));
  }

  /** Installs the handler for player answers. */
  public void handlePlayerAnswers(BiConsumer<Player, JsonObject> handler) {
    // The new handler serves the next message; passing null turns player-answer handling off.
    this.playerAnswers = handler;
  }

  /** Installs the handlers for network answers and events. */
  public void handleRemote(BiConsumer<Player, JsonObject> answers,
                           Consumer<JsonObject> events) {
    // Passing null for either argument turns that message type off.
    this.remoteAnswers = answers;
    this.remoteEvents = events;
  }

  /** Installs the listener that hears every locale report. */
  public void onLocaleReport(BiConsumer<Player, Locale> listener) {
    this.localeReports = listener;
  }

  /** Reports a player's client language to the proxy and to the local listener, if any. */
  public void sendLocale(Player player, Locale locale) {
    // The local listener runs before the message is built, so an exception from it stops the
    // message from being sent.
    var listener = localeReports;
    if (listener != null) {
      listener.accept(player, locale);
    }
    JsonObject message = new JsonObject();
    message.addProperty("type", "locale");
    message.addProperty("uuid", player.getUniqueId().toString());
    // toLanguageTag gives the hyphenated tag form, for example en-US for Locale.US.
    message.addProperty("locale", locale.toLanguageTag());
    player.sendPluginMessage(plugin, ID, message.toString().getBytes(StandardCharsets.UTF_8));
  }

  /** Sends a player report to the proxy. */
  public void sendReport(Player reporter, UUID target, String reason) {
    JsonObject message = new JsonObject();
    message.addProperty("type", "report");
    message.addProperty("uuid", reporter.getUniqueId().toString());
    message.addProperty("target", target.toString());
    message.addProperty("reason", reason);
    reporter.sendPluginMessage(plugin, ID, message.toString().getBytes(StandardCharsets.UTF_8));
  }

  /** Sends a staff punishment with the chosen template to the proxy. */
  public void sendPunish(Player staff, UUID target, String template) {
    JsonObject message = new JsonObject();
    message.addProperty("type", "punish");
    message.addProperty("uuid", staff.getUniqueId().toString());
    message.addProperty("target", target.toString());
    message.addProperty("template", template);
    staff.sendPluginMessage(plugin, ID, message.toString().getBytes(StandardCharsets.UTF_8));
  }

  /** Reports a button press in the reports GUI to the proxy. */
  public void sendReportsClick(Player staff, int session, String action) {
    JsonObject message = new JsonObject();
    message.addProperty("type", "reports-click");
    message.addProperty("uuid", staff.getUniqueId().toString());
    message.addProperty("session", session);
    message.addProperty("action", action);
    staff.sendPluginMessage(plugin, ID, message.toString().getBytes(StandardCharsets.UTF_8));
  }

  /** Sends a social message to the proxy as type "social". */
  public void sendSocial(Player player, JsonObject message) {
    sendSocial(player, message, "social");
  }

  /** Sends any social-channel message as the given type. */
  public void sendSocial(Player player, JsonObject message, String type) {
    // addProperty overwrites, so any type or uuid already in the caller's object is replaced, and
    // the caller's object is changed in place.
    message.addProperty("type", type);
    message.addProperty("uuid", player.getUniqueId().toString());
    player.sendPluginMessage(plugin, ID, message.toString().getBytes(StandardCharsets.UTF_8));
  }

  /** Reports a vanish toggle and level to the proxy. */
  public void sendVanish(Player player, boolean vanished, int level) {
    JsonObject message = new JsonObject();
    message.addProperty("type", "vanish");
    message.addProperty("uuid", player.getUniqueId().toString());
    message.addProperty("vanished", vanished);
    message.addProperty("level", level);
    player.sendPluginMessage(plugin, ID, message.toString().getBytes(StandardCharsets.UTF_8));
  }
}
