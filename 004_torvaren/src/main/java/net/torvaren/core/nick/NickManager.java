/*
 * Runs nicks on this server. The chosen nick and the auto-nick switch live in the NickStore and
 * follow the player across servers; whether the nick shows right now follows nick.yml's where,
 * when (a round: a round game state or markInRound) and world rules, and shown nicks go into the
 * NickRegistry. A half-second task re-checks every player, so world changes and rounds take effect.
 * A shown nick wears its skin and the LuckPerms disguise and shows in the action bar for a while.
 */
package net.torvaren.core.nick;

import static net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.unparsed;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.types.MetaNode;
import net.luckperms.api.node.types.PrefixNode;
import net.torvaren.api.nick.NickService;
import net.torvaren.api.server.GameState;
import net.torvaren.api.server.NetworkServer;
import net.torvaren.api.server.ServerDirectory;
import net.torvaren.core.TorvarenCorePlugin;
import net.torvaren.core.admin.Replies;
import net.torvaren.core.vanish.PaperVanishService;
import net.torvaren.shared.config.CoreConfig;
import net.torvaren.shared.status.SimpleGameStateService;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

@Singleton
public final class NickManager implements NickService {

    public static final String PERMISSION = "torvaren.nick";
    public static final String AUTO_PERMISSION = "torvaren.nick.auto";

    public enum Result { SET, INVALID, BLOCKED, TAKEN, NONE_FREE }

    private final TorvarenCorePlugin plugin;
    private final NickSettings settings;
    private final NickRegistry registry;
    private final NickStore store;
    private final CoreConfig config;
    private final ServerDirectory directory;
    private final SimpleGameStateService gameState;
    private final Random random = new Random();
    /**
     * In-memory entries for players on this server. update writes every change to the store as
     * well.
     */
    private final Map<UUID, NickStore.Entry> entries = new ConcurrentHashMap<>();
    private final Set<UUID> markedInRound = ConcurrentHashMap.newKeySet();
    /**
     * When the current nick started showing, used to time the action bar.
     */
    private final Map<UUID, Long> shownSince = new ConcurrentHashMap<>();
    private final NickSkins skins;
    private final PaperVanishService vanish;
    private final Replies replies;
    private final Provider<FakeRankFormat> fake;
    /**
     * The transient LuckPerms nodes added for each player, kept so exactly those nodes can be
     * removed again.
     */
    private final Map<UUID, List<Node>> disguises = new ConcurrentHashMap<>();
    private BukkitTask task;

    @Inject
    public NickManager(TorvarenCorePlugin plugin, NickSettings settings, NickRegistry registry, NickStore store,
                       CoreConfig config, ServerDirectory directory, SimpleGameStateService gameState,
                       NickSkins skins, PaperVanishService vanish, Replies replies, Provider<FakeRankFormat> fake) {
        this.fake = fake;
        this.skins = skins;
        this.vanish = vanish;
        this.replies = replies;
        this.plugin = plugin;
        this.settings = settings;
        this.registry = registry;
        this.store = store;
        this.config = config;
        this.directory = directory;
        this.gameState = gameState;
    }

    /**
     * Logs nick.yml problems, then treats players already online as joining. After that it
     * re-checks every player every 10 ticks, which is half a second at 20 ticks per second.
     */
    public void start() {
        settings.problems().forEach(problem -> plugin.getLogger().warning("nick.yml: " + problem));
        plugin.getServer().getOnlinePlayers().forEach(this::join);
        task = plugin.getServer().getScheduler().runTaskTimer(plugin,
                () -> plugin.getServer().getOnlinePlayers().forEach(this::refresh), 10L, 10L);
    }

    /**
     * Cancels the timer first so no refresh runs between quits. Each online player then gets the
     * quit path, which saves the entry and removes the disguise.
     */
    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        plugin.getServer().getOnlinePlayers().forEach(this::quit);
    }

    @Override
    public boolean isNicked(UUID player) {
        // Reflects a nick that is shown here, not merely one that is chosen.
        return registry.nicked(player);
    }

    @Override
    public Optional<String> shownNick(UUID player) {
        return registry.nick(player);
    }

    @Override
    public Optional<String> realName(UUID player) {
        return registry.realName(player);
    }

    @Override
    public void markInRound(UUID player, boolean inRound) {
        // Rounds can be marked per player, and the player is refreshed at once if online.
        if (inRound) {
            markedInRound.add(player);
        } else {
            markedInRound.remove(player);
        }
        Optional.ofNullable(plugin.getServer().getPlayer(player)).ifPresent(this::refresh);
    }

    public Optional<String> chosenNick(UUID player) {
        return Optional.ofNullable(entries.get(player)).map(NickStore.Entry::nick);
    }

    /**
     * Keeps the stored nick and auto switch but takes the current real name and a fresh seen time.
     * With nothing stored there is no nick and auto-nick is off.
     */
    public void join(Player player) {
        NickStore.Entry stored = store.load(player.getUniqueId()).orElse(null);
        NickStore.Entry entry = new NickStore.Entry(player.getUniqueId(), player.getName(),
                stored == null ? null : stored.nick(), stored != null && stored.auto(), System.currentTimeMillis());
        update(player, entry);
        // Auto-nick only picks a nick when none is stored, the player switched it on, the policy
        // allows it and the player holds the permission. Its result is ignored, so NONE_FREE just
        // leaves the player un-nicked.
        if (entry.nick() == null && entry.auto() && settings.policy().autoNick() && player.hasPermission(AUTO_PERMISSION)) {
            nick(player, null);
        }
        refresh(player);
    }

    public void quit(Player player) {
        UUID uuid = player.getUniqueId();
        // The entry is saved with the quit time as its seen time, but only if the player had one.
        NickStore.Entry entry = entries.remove(uuid);
        if (entry != null) {
            store.save(entry.seen(System.currentTimeMillis()));
        }
        // The display name and skin are only reset when the nick was actually shown.
        if (registry.nicked(uuid)) {
            player.displayName(null);
            skins.hide(player);
        }
        disguise(player, false);
        shownSince.remove(uuid);
        registry.remove(uuid);
        markedInRound.remove(uuid);
    }

    /**
     * A null name asks for a random name, which randomName has already checked for being blocked
     * or taken. Only a given name goes through the format, blocklist and taken checks.
     */
    public Result nick(Player player, String name) {
        String nick = name == null ? randomName(player.getUniqueId()) : name;
        if (nick == null) {
            return Result.NONE_FREE;
        }
        if (name != null) {
            if (!NickNames.validFormat(name)) {
                return Result.INVALID;
            }
            if (NickNames.blocked(name, settings.names().blocked())) {
                return Result.BLOCKED;
            }
            if (taken(name, player.getUniqueId())) {
                return Result.TAKEN;
            }
        }
        update(player, entry(player).withNick(nick));
        // Dropping the registry entry makes the following refresh see a difference and apply the
        // nick again, even when it is the same nick.
        registry.remove(player.getUniqueId());
        refresh(player);
        return Result.SET;
    }

    public boolean unnick(Player player) {
        // Returns false when no nick is chosen. Clearing the nick makes refresh hide any shown
        // one.
        if (entry(player).nick() == null) {
            return false;
        }
        update(player, entry(player).withNick(null));
        refresh(player);
        return true;
    }

    public boolean toggleAuto(Player player) {
        // Returns the new switch value.
        update(player, entry(player).withAuto(!entry(player).auto()));
        return entry(player).auto();
    }

    public boolean shownHere(Player player) {
        // This server's group is looked up by its configured id, and an empty string is used when
        // the directory does not know it. The second argument tells the policy whether the server
        // has a game state at all.
        String group = directory.byName(config.serverId()).map(NetworkServer::group).orElse("");
        return settings.policy().shownOn(group, gameState.state() != GameState.NONE)
                && settings.policy().shownNow(inRound(player.getUniqueId()))
                && settings.worlds().shows(player.getWorld().getName());
    }

    /**
     * Called every half second, so only a change is acted on. A nick that should show and differs
     * from the registry is applied. A nick that should not show but is registered is removed.
     * Otherwise nothing changes.
     */
    public void refresh(Player player) {
        UUID uuid = player.getUniqueId();
        String nick = chosenNick(uuid).orElse(null);
        boolean show = nick != null && shownHere(player);
        if (show && !registry.nick(uuid).equals(Optional.of(nick))) {
            registry.put(uuid, nick, player.getName());
            player.displayName(Component.text(nick));
            skins.show(player, nick);
            disguise(player, true);
            shownSince.put(uuid, System.currentTimeMillis());
        } else if (!show && registry.nicked(uuid)) {
            registry.remove(uuid);
            player.displayName(null);
            skins.hide(player);
            disguise(player, false);
        }
        // 0 never shows the action bar and a negative value always shows it. With 10 seconds, a
        // nick shown at t still shows at t + 9.5 s and no longer at t + 10 s. A missing start time
        // counts as 0, so it does not show. It is never sent during a round or to vanished
        // players.
        long seconds = settings.actionBarSeconds();
        if (show && seconds != 0 && !inRound(uuid) && !vanish.isVanished(uuid)
                && (seconds < 0 || System.currentTimeMillis() - shownSince.getOrDefault(uuid, 0L) < seconds * 1000)) {
            player.sendActionBar(replies.render(player, "nick.action-bar", unparsed("nick", nick)));
        }
    }

    private void disguise(Player player, boolean on) {
        // Removing the worn nodes first means turning the disguise on twice never stacks nodes.
        // The entry leaves the map even when LuckPerms has no user loaded.
        List<Node> worn = disguises.remove(player.getUniqueId());
        User user = plugin.getServer().getPluginManager().getPlugin("LuckPerms") == null ? null
                : LuckPermsProvider.get().getUserManager().getUser(player.getUniqueId());
        if (user != null && worn != null) {
            worn.forEach(user.transientData()::remove);
        }
        if (user != null && on && settings.fakeRank().luckPermsDisguise()) {
            // Each call gets a fresh format, so the disguise follows the current LuckPerms data.
            FakeRankFormat format = fake.get();
            List<Node> nodes = List.of(PrefixNode.builder(format.prefixText(), settings.fakeRank().luckPermsPriority()).build(),
                    MetaNode.builder("name-color", format.nameColor().toString()).build());
            nodes.forEach(user.transientData()::add);
            disguises.put(player.getUniqueId(), nodes);
        }
    }

    private boolean inRound(UUID player) {
        // A player counts as in a round when marked or when the server's state is one of the round
        // states.
        return markedInRound.contains(player) || settings.roundStates().contains(gameState.state());
    }

    private NickStore.Entry entry(Player player) {
        // Creates a default entry with no nick and auto-nick off without saving it. Only update
        // saves.
        return entries.computeIfAbsent(player.getUniqueId(), uuid -> new NickStore.Entry(uuid, player.getName(),
                null, false, System.currentTimeMillis()));
    }

    /**
     * Memory and store are always written together.
     */
    private void update(Player player, NickStore.Entry entry) {
        entries.put(player.getUniqueId(), entry);
        store.save(entry);
    }

    /**
     * The configured names come first in shuffled order. When the generator is on, 50 generated
     * names are appended after them. The first name that is neither blocked nor taken wins, and
     * null means none is free.
     */
    private String randomName(UUID asking) {
        List<String> candidates = new ArrayList<>(settings.names().list());
        Collections.shuffle(candidates, random);
        for (int i = 0; settings.names().generator() && i < 50; i++) {
            candidates.add(NickNames.generate(random));
        }
        return candidates.stream().filter(name -> !NickNames.blocked(name, settings.names().blocked()))
                .filter(name -> !taken(name, asking)).findFirst().orElse(null);
    }

    /**
     * A name is taken when another online player has it as an exact real name, another player
     * shows it as a nick, or the store has a claim by someone else that has not expired. The asker
     * never blocks their own name.
     */
    private boolean taken(String name, UUID asking) {
        Player online = plugin.getServer().getPlayerExact(name);
        return online != null && !online.getUniqueId().equals(asking)
                || registry.byNick(name).filter(uuid -> !uuid.equals(asking)).isPresent()
                || store.claimant(name, asking, System.currentTimeMillis(), settings.names().claimExpiryMillis())
                .isPresent();
    }
}
