// Stand-in server: an online player; what they would see is printed as "[Name ...] text" lines.
package standin.paper;

import java.util.*;

import com.destroystokyo.paper.profile.PlayerProfile;
import net.kyori.adventure.audience.MessageType;
import net.kyori.adventure.identity.Identity;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.inventory.*;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

final class StandInPlayer implements Player {
    final StandInServer server;
    final StandInServer.Record record;
    final Inv.Players inventory = new Inv.Players(this);
    final Inv enderChest = new Inv(this, 27, Component.text("Ender Chest"));
    private final Inv crafting = new Inv(this, 5, Component.text("Crafting"));
    private final Map<UUID, Set<Plugin>> hidden = new HashMap<>();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final Map<UUID, String> shownTab = new HashMap<>();
    private String shownMenu;
    private String shownBar;
    private String shownSidebar;
    private int listOrder;
    private Scoreboard scoreboard;
    private long barTick;
    private Component header = Component.empty();
    private Component footer = Component.empty();
    private PlayerProfile profile;
    String name;
    final Locale locale;
    int ping = 20;
    World world;
    Inv.View view;
    ItemStack cursor;
    private Component displayName;
    private Component listName;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean allowFlight;
    private boolean flying;
    private double health = 20;
    private int food = 20;

    StandInPlayer(StandInServer server, StandInServer.Record record, Locale locale, World world) {
        this.server = server;
        this.record = record;
        this.name = record.name;
        this.locale = locale;
        this.world = world;
        this.profile = server.createProfile(record.id, record.name);
        profile.complete(true);
        inventory.setContents(record.inventory);
        enderChest.setContents(record.enderChest);
    }

    private void show(String kind, Component text) { server.show(name + kind, text); }

    // what the player sees
    @Override
    @SuppressWarnings("deprecation")
    public void sendMessage(Identity source, Component message, MessageType type) { show("", message); }

    @Override public void sendMessage(String message) { sendMessage(StandInServer.legacy(message)); }
    @Override public void playSound(Sound sound) { server.print("[" + name + " sound] " + sound.name().asString()); }

    @Override
    public void sendActionBar(Component message) {
        String text = StandInServer.plain(message);
        // an action bar resent before it fades (3 s) stays on screen: print it once
        if (!text.equals(shownBar) || server.tick - barTick > 60) show(" actionbar", message);
        shownBar = text;
        barTick = server.tick;
    }

    @Override
    public void sendPlayerListHeaderAndFooter(Component header, Component footer) {
        if (!StandInServer.plain(header).equals(StandInServer.plain(this.header))) show(" tab header", header);
        if (!StandInServer.plain(footer).equals(StandInServer.plain(this.footer))) show(" tab footer", footer);
        this.header = header;
        this.footer = footer;
    }

    /** At the end of a tick: the open menu and the tab list, where they changed. */
    void flush(Collection<? extends Player> players) {
        String menu = view == null ? null : "[" + name + " menu \"" + StandInServer.plain(view.title()) + "\"] " + items(view.top());
        if (menu != null && !menu.equals(shownMenu)) server.print(menu.stripTrailing());
        shownMenu = menu;
        String sidebar = getScoreboard() instanceof Board board ? board.sidebar() : null;
        if (sidebar != null && !sidebar.equals(shownSidebar)) server.print("[" + name + " sidebar] " + sidebar);
        shownSidebar = sidebar;
        shownTab.keySet().retainAll(players.stream().map(Player::getUniqueId).toList());
        for (Player target : players.stream().sorted(Comparator.comparingInt(p -> -p.getPlayerListOrder())).toList()) {
            String shown = shownTab.get(target.getUniqueId());
            String now = canSee(target) ? StandInServer.plain(target.playerListName()) : null;
            if (now != null && !now.equals(shown)) server.print("[" + name + " tab] " + now);
            if (now == null && shown != null) server.print("[" + name + " tab] -" + shown);
            if (now == null) shownTab.remove(target.getUniqueId());
            else shownTab.put(target.getUniqueId(), now);
        }
    }

    private static String items(Inventory inventory) {
        List<String> shown = new ArrayList<>();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            var meta = item.getItemMeta();
            String text = meta.hasDisplayName() ? StandInServer.plain(meta.displayName()) : item.getType().name().toLowerCase(Locale.ROOT);
            if (item.getAmount() > 1) text += " x" + item.getAmount();
            if (meta.hasLore()) text += " (" + String.join("; ", meta.lore().stream().map(StandInServer::plain).toList()) + ")";
            shown.add(slot + ": " + text);
        }
        return String.join(", ", shown);
    }

    // identity
    @Override public UUID getUniqueId() { return record.id; }
    @Override public String getName() { return name; }
    @Override public Component displayName() { return displayName != null ? displayName : Component.text(name); }
    @Override public void displayName(Component displayName) { this.displayName = displayName; }
    @Override public Component playerListName() { return listName != null ? listName : Component.text(name); }
    @Override public void playerListName(Component name) { this.listName = name; }
    @Override public int getPlayerListOrder() { return listOrder; }
    @Override public void setPlayerListOrder(int order) { listOrder = order; }
    @Override public Scoreboard getScoreboard() { return scoreboard != null ? scoreboard : server.getMainScoreboard(); }
    @Override public void setScoreboard(Scoreboard board) { scoreboard = board; }
    @Override public Locale locale() { return locale; }
    @Override public int getPing() { return ping; }
    @Override public Server getServer() { return server; }
    @Override public boolean isOnline() { return server.online.get(record.id) == this; }
    @Override public Player getPlayer() { return isOnline() ? this : null; }
    @Override public PlayerProfile getPlayerProfile() { return profile; }

    @Override
    public void setPlayerProfile(PlayerProfile profile) {
        this.profile = profile;
        if (profile.getName() != null) name = profile.getName();
    }

    @Override
    public void kick(Component message) {
        if (!isOnline()) return;
        // No PlayerKickEvent is fired here, whereas on Paper a kick first fires that event, which
        // can cancel the kick.
        show(" kicked", message);
        server.quit(this);
    }

    @Override public boolean canSee(Player player) { return !hidden.containsKey(player.getUniqueId()); }
    @Override public void hidePlayer(Plugin plugin, Player player) { if (!equals(player)) hidden.computeIfAbsent(player.getUniqueId(), id -> new HashSet<>()).add(plugin); }

    @Override
    public void showPlayer(Plugin plugin, Player player) {
        Set<Plugin> by = hidden.get(player.getUniqueId());
        if (by != null && by.remove(plugin) && by.isEmpty()) hidden.remove(player.getUniqueId());
    }

    // permissions: set ones (perm verb), then plugin.yml defaults with their children, then operator
    @Override public boolean isOp() { return record.op; }
    @Override public void setOp(boolean value) { record.op = value; }

    @Override
    public boolean hasPermission(String node) {
        Map<String, Boolean> set = new HashMap<>();
        for (Permission perm : server.permissions.values()) if (perm.getDefault().getValue(isOp())) put(set, perm.getName(), true, 0);
        record.perms.forEach((key, value) -> put(set, key, value, 0));
        Boolean value = set.get(node.toLowerCase(Locale.ROOT));
        return value != null ? value : Permission.DEFAULT_PERMISSION.getValue(isOp()) && !server.permissions.containsKey(node.toLowerCase(Locale.ROOT));
    }

    private void put(Map<String, Boolean> set, String node, boolean value, int depth) {
        set.put(node.toLowerCase(Locale.ROOT), value);
        Permission perm = server.permissions.get(node.toLowerCase(Locale.ROOT));
        if (perm != null && depth < 16) perm.getChildren().forEach((child, v) -> put(set, child, value == v, depth + 1));
    }

    @Override public void sendPluginMessage(Plugin source, String channel, byte[] message) { server.send(source, this, channel, message); }

    // world and body
    @Override public World getWorld() { return world; }
    /**
     * Only the world changes and no PlayerTeleportEvent is fired, whereas Bukkit fires that event
     * and moves the player to the entity's location.
     */
    @Override public boolean teleport(Entity destination) { return moveTo(destination.getWorld()); }

    boolean moveTo(World to) {
        World from = world;
        world = to;
        if (to != from) server.callEvent(new PlayerChangedWorldEvent(this, from));
        return true;
    }

    /**
     * setInvulnerable, setFireTicks, setSaturation, setFlySpeed and setWalkSpeed keep nothing in
     * this stub, unlike Bukkit, which applies each of them to the player.
     */
    @Override public void setInvulnerable(boolean flag) { }
    @Override public void setFireTicks(int ticks) { }
    @Override public double getHealth() { return health; }
    /**
     * Maximum health is fixed at 20 here, whereas Bukkit reads it from the player's max-health
     * attribute.
     */
    @Override public double getMaxHealth() { return 20; }
    @Override public boolean addPotionEffect(PotionEffect effect) { effects.put(effect.getType(), effect); return true; }
    @Override public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    @Override public Collection<PotionEffect> getActivePotionEffects() { return List.copyOf(effects.values()); }
    @Override public int getFoodLevel() { return food; }
    @Override public void setFoodLevel(int value) { food = value; }
    @Override public void setSaturation(float value) { }
    @Override public GameMode getGameMode() { return gameMode; }
    @Override public boolean getAllowFlight() { return allowFlight; }
    @Override public boolean isFlying() { return flying; }
    @Override public void setFlySpeed(float value) { }
    @Override public void setWalkSpeed(float value) { }

    @Override
    public void setHealth(double value) {
        if (value < 0 || value > getMaxHealth()) throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + "(" + value + ")");
        health = value;
    }

    @Override
    public void setGameMode(GameMode mode) {
        gameMode = mode;
        allowFlight = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
        flying = mode == GameMode.SPECTATOR;
    }

    @Override
    public void setAllowFlight(boolean flight) {
        allowFlight = flight;
        flying &= flight;
    }

    @Override
    public void setFlying(boolean value) {
        if (value && !allowFlight) throw new IllegalArgumentException("Player is not allowed to fly (check #getAllowFlight())");
        flying = value;
    }

    // inventories
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public Inventory getEnderChest() { return enderChest; }
    @Override public InventoryView getOpenInventory() { return view != null ? view : new Inv.View(crafting, this, crafting.title); }
    @Override public void closeInventory() { close(); }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        close();
        // No InventoryOpenEvent is fired here, whereas Bukkit fires it before opening, and a
        // listener can cancel the open.
        Component title = inventory instanceof Inv.Players p ? Component.text(p.getHolder().getName()) : ((Inv) inventory).title;
        view = new Inv.View(inventory, this, title);
        return view;
    }

    void close() {
        if (view == null) return;
        Inv.View closing = view;
        server.callEvent(new InventoryCloseEvent(closing));
        if (view != closing) return;
        view = null;
        // Items that do not fit back into the inventory are discarded here, where the vanilla
        // server drops them at the player.
        if (cursor != null) inventory.addItem(cursor);
        cursor = null;
    }

    @Override public boolean equals(Object o) { return o instanceof StandInPlayer p && p.record.id.equals(record.id); }
    @Override public int hashCode() { return record.id.hashCode(); }
    @Override public String toString() { return "CraftPlayer{name=" + name + "}"; }
}
