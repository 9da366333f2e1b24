// Stand-in server for Paper: the console sender and the console lines (join, as, chat, ...; else a command).
package standin.paper;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CompletableFuture;

import io.papermc.paper.chat.ChatRenderer;
import io.papermc.paper.event.player.AsyncChatEvent;
import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.audience.MessageType;
import net.kyori.adventure.identity.Identity;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

final class Console implements ConsoleCommandSender {
    record Line(String text, CompletableFuture<Void> done) {
    }

    private static final CompletableFuture<Void> DONE = CompletableFuture.completedFuture(null);
    private final StandInServer server;

    Console(StandInServer server) { this.server = server; }

    @Override
    @SuppressWarnings("deprecation")
    public void sendMessage(Identity source, Component message, MessageType type) { server.show("console", message); }

    @Override public void sendMessage(String message) { sendMessage(StandInServer.legacy(message)); }
    @Override public Server getServer() { return server; }
    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean isOp() { return true; }
    @Override public void setOp(boolean value) { throw new UnsupportedOperationException("Cannot change operator status of server console"); }
    /**
     * True for every node here, while in Paper the console lacks a node whose default is false or
     * not-op.
     */
    @Override public boolean hasPermission(String name) { return true; }

    private StandInPlayer player(String name) {
        StandInPlayer player = (StandInPlayer) server.getPlayerExact(name);
        if (player == null) server.print("[server] " + name + " is not online");
        return player;
    }

    /** Runs a line on the main thread; the future completes when what it started is done. */
    CompletableFuture<?> start(Line line) {
        try {
            return run(line);
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    private CompletableFuture<?> run(Line line) {
        String text = line.text().strip();
        String[] w = text.split("\\s+");
        String rest = w.length > 2 ? text.split("\\s+", 3)[2] : "";
        int n = w.length;
        StandInPlayer p = switch (w[0]) {
            case "quit", "close" -> n == 2 ? player(w[1]) : null;
            case "as", "chat", "world", "click", "interact", "proxy", "ping" -> n >= 3 ? player(w[1]) : null;
            default -> null;
        };
        boolean verb = switch (w[0]) {
            case "join" -> n == 2 || n == 3;
            case "quit", "close", "op", "wait" -> n == 2;
            case "as", "chat", "perm", "proxy", "papi" -> n >= 3;
            case "world", "interact" -> n == 3;
            case "click" -> (n == 3 || n == 4) && w[2].matches("\\d+");
            case "ping" -> n == 3 && w[2].matches("\\d+");
            case "motd", "stop" -> n == 1;
            default -> false;
        };
        if (!verb) {
            if (!text.isEmpty()) server.dispatchCommand(this, text.startsWith("/") ? text.substring(1) : text);
            return DONE;
        }
        switch (w[0]) {
            case "join" -> { return join(w[1], n == 3 ? w[2] : "en_US"); }
            case "chat" -> { return p == null ? DONE : rest.startsWith("/") ? command(p, rest.substring(1)) : chat(p, rest); }
            case "motd" -> { return CompletableFuture.runAsync(this::ping); }
            case "wait" -> { return server.after(Long.parseLong(w[1])); }
            case "stop" -> server.shutdown();
            case "perm" -> server.record(w[1]).perms.put(w[2].toLowerCase(Locale.ROOT), !(n > 3 && w[3].equalsIgnoreCase("false")));
            case "op" -> {
                server.record(w[1]).op = true;
                sendMessage(Component.text("Made " + server.record(w[1]).name + " a server operator"));
            }
            case "papi" -> papi(w[1], rest);
            default -> {
                if (p != null) verb(p, w, rest);
            }
        }
        return DONE;
    }

    private void verb(StandInPlayer p, String[] w, String rest) {
        switch (w[0]) {
            case "quit" -> server.quit(p);
            case "close" -> p.close();
            case "as" -> command(p, rest);
            case "world" -> p.moveTo(server.world(w[2]));
            case "click" -> click(p, Integer.parseInt(w[2]), w.length > 3 && w[3].equalsIgnoreCase("right"));
            case "proxy" -> server.receive(p, "torvaren:moderation", rest.getBytes(StandardCharsets.UTF_8));
            case "ping" -> p.ping = Integer.parseInt(w[2]);
            case "interact" -> {
                StandInPlayer target = player(w[2]);
                if (target != null) server.callEvent(new PlayerInteractEntityEvent(p, target, EquipmentSlot.HAND));
            }
            default -> throw new IllegalArgumentException(w[0]);
        }
    }

    private CompletableFuture<?> join(String name, String tag) {
        if (server.getPlayerExact(name) != null) {
            server.print("[server] " + name + " is already online");
            return DONE;
        }
        StandInPlayer player = new StandInPlayer(server, server.record(name), Locale.forLanguageTag(tag.replace('_', '-')), server.world("world"));
        server.online.put(player.getUniqueId(), player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, Component.text(player.getName() + " joined the game", NamedTextColor.YELLOW));
        server.callEvent(event);
        if (event.joinMessage() != null) server.sendMessage(event.joinMessage());
        return DONE;
    }

    private CompletableFuture<?> command(StandInPlayer player, String line) {
        server.dispatchCommand(player, line);
        return DONE;
    }

    /** Chat is fired off the main thread, then each viewer gets the message as the renderer makes it for them. */
    private CompletableFuture<?> chat(StandInPlayer player, String text) {
        Set<Audience> viewers = new LinkedHashSet<>(server.getOnlinePlayers());
        viewers.add(this);
        return CompletableFuture.runAsync(() -> {
            AsyncChatEvent event = new AsyncChatEvent(true, player, viewers, ChatRenderer.defaultRenderer(), Component.text(text));
            server.callEvent(event);
            if (!event.isCancelled()) {
                for (Audience viewer : event.viewers()) viewer.sendMessage(event.renderer().render(player, player.displayName(), event.message(), viewer));
            }
        });
    }

    private void ping() {
        ServerListPingEvent event = new ServerListPingEvent(server.motd(), server.getOnlinePlayers().size(), server.getMaxPlayers());
        server.callEvent(event);
        server.print("[motd] " + StandInServer.plain(event.motd()).replace("\n", " | "));
    }

    /** papi Steve text, or papi Steve/Alex text for relational placeholders of Steve towards Alex. */
    private void papi(String names, String text) {
        if (!server.isPluginEnabled("PlaceholderAPI")) {
            server.print("[server] PlaceholderAPI is not running (start with --plugins PlaceholderAPI)");
            return;
        }
        String[] two = names.split("/", 2);
        String result = PlaceholderAPI.setPlaceholders(server.getOfflinePlayer(two[0]), text);
        Player one = server.getPlayerExact(two[0]);
        Player other = two.length > 1 ? server.getPlayerExact(two[1]) : null;
        if (one != null && other != null) result = PlaceholderAPI.setRelationalPlaceholders(one, other, result);
        server.print("[papi " + names + "] " + result);
    }

    /** A click in a raw slot: cancelled, nothing moves; else the item goes to the cursor or the cursor's item in. */
    private void click(StandInPlayer player, int raw, boolean right) {
        Inv.View view = (Inv.View) player.getOpenInventory();
        if (raw >= view.top().getSize() + 36) {
            server.print("[server] no slot " + raw + " in what " + player.getName() + " has open");
            return;
        }
        InventoryClickEvent event = new InventoryClickEvent(view, raw, right ? ClickType.RIGHT : ClickType.LEFT);
        server.callEvent(event);
        if (event.isCancelled()) return;
        // A plain swap of slot and cursor for either button, with no stacking; in Paper a right
        // click picks up half a stack or puts down one item.
        ItemStack item = view.getItem(raw);
        view.setItem(raw, player.cursor);
        player.cursor = item;
    }
}
