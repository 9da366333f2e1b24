/*
 * Friends and parties through the proxy, and this server's PartyService: a social request with an
 * id goes out through the acting player and the social-answer of that id, carried by the same
 * player, completes it.
 */
package net.torvaren.core.social;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.torvaren.api.social.Party;
import net.torvaren.api.social.PartyService;
import net.torvaren.api.social.SocialResult;
import net.torvaren.core.TorvarenCorePlugin;
import net.torvaren.core.gui.MenuService;
import net.torvaren.core.gui.MenuStyle;
import net.torvaren.core.moderation.ModerationChannel;
import net.torvaren.shared.network.NetworkCalls;
import net.torvaren.shared.network.NetworkCalls.Action;
import net.torvaren.shared.network.PendingCalls;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

@Singleton
public final class SocialClient implements Listener, PartyService {
    private final TorvarenCorePlugin plugin;
    private final ModerationChannel channel;
    private final MenuService menus;
    private final MenuStyle style;
    /**
     * Open requests time out after 5 000 ms.
     */
    private final PendingCalls pending = new PendingCalls(5_000);
    /**
     * Keyed by party id and filled only by party sync messages, so it knows just the parties the
     * proxy has sent.
     */
    private final Map<UUID, Party> parties = new ConcurrentHashMap<>();

    @Inject
    public SocialClient(TorvarenCorePlugin plugin, ModerationChannel channel, MenuService menus, MenuStyle style) {
        this.plugin = plugin;
        this.channel = channel;
        this.menus = menus;
        this.style = style;
    }

    /** The proxy's answer; fails when the player is offline, or after 5 s. */
    CompletableFuture<JsonObject> ask(UUID player, Action action, UUID target) {
        // The message travels over a player's connection, so the acting player must be on this
        // server.
        Player carrier = plugin.getServer().getPlayer(player);
        if (carrier == null) return CompletableFuture.failedFuture(new IllegalStateException("offline"));
        // Tickets are keyed by the player's UUID string, so onQuit can fail all of his open
        // requests at once. The ticket id in the message is how answer finds the matching request.
        var ticket = pending.open(player.toString());
        JsonObject message = new JsonObject();
        message.addProperty("id", ticket.id());
        message.addProperty("action", action.id());
        // Actions without a target, such as leave or the friend list, send no "target" property.
        if (target != null) message.addProperty("target", target.toString());
        channel.sendSocial(carrier, message);
        return ticket.future();
    }

    CompletableFuture<SocialResult> result(UUID player, Action action, UUID target) {
        // A "result" that is missing or unknown gives FAILED. Any failure of the request itself,
        // such as being offline, a timeout or a quit, gives UNAVAILABLE. FAILED therefore means an
        // answer came back but was not understood.
        return ask(player, action, target)
                .thenApply(body -> SocialResult.byId(NetworkCalls.text(body.get("result"))).orElse(SocialResult.FAILED))
                .exceptionally(error -> SocialResult.UNAVAILABLE);
    }

    /** A player who left gets no answers: his open requests fail at once. */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Forgets the tickets under the same UUID-string key that ask opened them with.
        pending.forget(event.getPlayer().getUniqueId().toString());
    }

    /** Opens the view as a menu; a click sends the item's click object as a social request. */
    public void receive(Player player, JsonObject message) {
        // Item n of the array goes into slot n. An item without "lore" gets an empty lore.
        Map<Integer, ItemStack> items = new HashMap<>();
        List<JsonElement> entries = message.getAsJsonArray("items").asList();
        for (int slot = 0; slot < entries.size(); slot++) {
            JsonObject item = entries.get(slot).getAsJsonObject();
            items.put(slot, style.button(NetworkCalls.text(item.get("icon")), NetworkCalls.text(item.get("name")),
                    item.has("lore") ? item.getAsJsonArray("lore").asList().stream().map(JsonElement::getAsString).toList() : List.of()));
        }
        // The row count is the item count divided by nine, rounded up: 10 items give (10 + 8) / 9
        // = 2 rows, and 9 items give 1.
        menus.open(player, style.title(NetworkCalls.text(message.get("title"))), (entries.size() + 8) / 9, items, slot -> {
            JsonObject item = entries.get(slot).getAsJsonObject();
            // The click object is sent as it stands, with no ticket, so no answer is awaited for
            // it.
            if (item.has("click")) channel.sendSocial(player, item.getAsJsonObject("click").deepCopy());
        });
    }

    public void answer(Player player, JsonObject message) {
        // Completes the ticket opened under this player's UUID with the numeric id from the
        // message. The whole message becomes the body the request's future completes with.
        pending.complete(player.getUniqueId().toString(), new NetworkCalls.Answer(message.get("id").getAsLong(), message, null));
    }

    /** Keeps the synced party; one without members is gone. */
    public void party(JsonObject message) {
        // Each sync replaces the stored party as a whole. An empty or missing member list removes
        // it.
        UUID id = UUID.fromString(message.get("party").getAsString());
        Set<UUID> members = uuids(message, "members");
        if (members.isEmpty()) parties.remove(id);
        else parties.put(id, new Party(id, UUID.fromString(message.get("leader").getAsString()), members));
    }

    static Set<UUID> uuids(JsonObject message, String key) {
        // A missing key gives an empty immutable set. Repeated UUIDs collapse into one.
        return message.has(key) ? message.getAsJsonArray(key).asList().stream().map(id -> UUID.fromString(id.getAsString())).collect(Collectors.toSet()) : Set.of();
    }

    @Override
    public Optional<Party> partyOf(UUID player) {
        // Scans every known party and returns the first whose members include the player.
        return parties.values().stream().filter(party -> party.members().contains(player)).findFirst();
    }

    @Override
    public CompletableFuture<SocialResult> invite(UUID leader, UUID target) {
        // Invites and kicks are sent through the leader, so the leader must be online here.
        return result(leader, Action.PARTY_INVITE, target);
    }

    @Override
    public CompletableFuture<SocialResult> accept(UUID player, UUID leader) {
        return result(player, Action.PARTY_ACCEPT, leader);
    }

    @Override
    public CompletableFuture<SocialResult> leave(UUID player) {
        return result(player, Action.PARTY_LEAVE, null);
    }

    @Override
    public CompletableFuture<SocialResult> kick(UUID leader, UUID target) {
        return result(leader, Action.PARTY_KICK, target);
    }
}
