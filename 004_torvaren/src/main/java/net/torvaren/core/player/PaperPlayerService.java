/*
 * The PlayerService of this server, over the players online here: real and shown name from the
 * nick service, the shown rank from the core's rank chain and the real one from RealRanks, world
 * and vanish state. The console, the player himself and holders of torvaren.nick.realname read
 * real names; torvaren.vanish.see shows vanished players. Players elsewhere are asked of the proxy
 * (action player, by uuid or name; its player-answer gives uuid, name, nick, vanished).
 */
package net.torvaren.core.player;

import com.google.inject.Inject;
import com.google.gson.JsonObject;
import com.google.inject.Singleton;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.torvaren.api.nick.NickApi;
import net.torvaren.api.player.NetworkPlayer;
import net.torvaren.api.player.PlayerAttributes;
import net.torvaren.api.player.PlayerService;
import net.torvaren.api.player.RankDisplay;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.api.vanish.VanishApi;
import net.torvaren.core.TorvarenCorePlugin;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.core.permission.PermissionSnapshots;
import net.torvaren.core.rank.RankFormatProvider;
import net.torvaren.core.remote.PaperProxyLink;
import net.torvaren.shared.config.CoreConfig;
import net.torvaren.shared.network.NetworkCalls;

import org.bukkit.entity.Player;

/** Players as this server sees them. */
@Singleton
public final class PaperPlayerService implements PlayerService {

    private final TorvarenCorePlugin plugin;
    private final RankFormatProvider ranks;
    private final RealRanks realRanks;
    private final PermissionSnapshots snapshots;
    private final ProfileService profiles;
    private final CoreConfig config;
    private final PaperProxyLink link;
    /**
     * A single attributes instance lives as long as the service and is handed out as is.
     */
    private final PlayerAttributes attributes = new PlayerAttributes();

    @Inject
    public PaperPlayerService(TorvarenCorePlugin plugin, RankFormatProvider ranks, RealRanks realRanks,
                              PermissionSnapshots snapshots, ProfileService profiles, CoreConfig config,
                              PaperProxyLink link) {
        this.plugin = plugin;
        this.ranks = ranks;
        this.realRanks = realRanks;
        this.snapshots = snapshots;
        this.profiles = profiles;
        this.config = config;
        this.link = link;
    }

    @Override
    public Optional<NetworkPlayer> online(UUID uuid) {
        // A null uuid gives an empty result without asking the server.
        return Optional.ofNullable(uuid == null ? null : plugin.getServer().getPlayer(uuid)).map(this::snapshot);
    }

    @Override
    public Collection<NetworkPlayer> onlinePlayers() {
        // A new snapshot is built for every online player on each call, so the results reflect
        // state at the time of the call.
        return plugin.getServer().getOnlinePlayers().stream().<NetworkPlayer>map(this::snapshot).toList();
    }

    private NetworkPlayer snapshot(Player player) {
        UUID uuid = player.getUniqueId();
        // Without a nick service, or without a nick, the real name is the server name and the
        // shown name equals the real name.
        String real = NickApi.service().flatMap(nicks -> nicks.realName(uuid)).orElse(player.getName());
        String shown = NickApi.service().flatMap(nicks -> nicks.shownNick(uuid)).orElse(real);
        // The static RealRanks.display gives the shown rank and the instance call gives the real
        // rank. Without a vanish service the player counts as not vanished.
        return new NetworkPlayer(uuid, real, shown, RealRanks.display(ranks, player), realRanks.display(player),
                player.getWorld().getName(), VanishApi.service().map(vanish -> vanish.isVanished(uuid)).orElse(false));
    }

    @Override
    public CompletableFuture<Optional<NetworkPlayer>> find(UUID uuid) {
        var here = online(uuid);
        // A player online here is answered at once. A null uuid also completes at once, with the
        // empty result, and never reaches the proxy.
        return here.isPresent() || uuid == null ? CompletableFuture.completedFuture(here) : lookup("uuid", uuid.toString());
    }

    private CompletableFuture<Optional<NetworkPlayer>> lookup(String key, String value) {
        var body = new JsonObject();
        body.addProperty(key, value);
        // An answer without "uuid" means the player was not found. The nick defaults to the real
        // name. The ranks are NONE and the world is empty, because the answer carries none of
        // them.
        return link.call(NetworkCalls.Action.PLAYER, body).thenApply(answer -> Optional.ofNullable(answer.get("uuid")).map(id -> {
            String real = NetworkCalls.text(answer.get("name"));
            return new NetworkPlayer(UUID.fromString(id.getAsString()), real, answer.has("nick") ? NetworkCalls.text(answer.get("nick")) : real,
                    RankDisplay.NONE, RankDisplay.NONE, "", answer.has("vanished") && answer.get("vanished").getAsBoolean());
        }));
    }

    @Override
    public CompletableFuture<Optional<NetworkPlayer>> findByRealName(String name) {
        // Only real names of players online here are compared here, ignoring case. If none
        // matches, the proxy is asked by name.
        var here = onlinePlayers().stream().filter(player -> player.realName().equalsIgnoreCase(name)).findFirst();
        return here.isPresent() ? CompletableFuture.completedFuture(here) : lookup("name", name);
    }

    @Override
    public Locale locale(UUID uuid) {
        return PlayerLocales.of(plugin.getServer().getPlayer(uuid), profiles, config);
    }

    @Override
    public boolean revealsRealName(UUID viewer, UUID target) {
        // A null viewer, meaning the console, always sees real names, and so does a player looking
        // at himself.
        return viewer == null || viewer.equals(target) || permitted(viewer, REAL_NAME_PERMISSION);
    }

    @Override
    public boolean canSee(UUID viewer, NetworkPlayer candidate) {
        // A player who is not vanished is visible to everyone, and vanished ones are visible to
        // the console, to themselves and to holders of the see permission.
        return !candidate.vanished() || viewer == null || viewer.equals(candidate.uuid())
                || permitted(viewer, SEE_VANISHED_PERMISSION);
    }

    private boolean permitted(UUID viewer, String permission) {
        Player player = plugin.getServer().getPlayer(viewer);
        // A viewer who is not online here is refused. The check goes through the snapshots, so it
        // also works off the main thread.
        return player != null && snapshots.has(player, permission);
    }

    @Override
    public String displayName(UUID viewer, UUID target) {
        // An empty string when the target is not online here.
        return online(target).map(player -> displayName(viewer, player)).orElse("");
    }

    @Override
    public RankDisplay rank(UUID viewer, UUID target) {
        return online(target).map(player -> rank(viewer, player)).orElse(RankDisplay.NONE);
    }

    @Override
    public Optional<NetworkPlayer> resolveOnline(UUID viewer, String given) {
        // The match uses the name as this viewer sees it, nick or real, ignoring case, and skips
        // players the viewer cannot see.
        return onlinePlayers().stream().filter(player -> canSee(viewer, player))
                .filter(player -> displayName(viewer, player).equalsIgnoreCase(given)).findFirst();
    }

    @Override
    public CompletableFuture<Optional<NetworkPlayer>> resolve(UUID viewer, String given) {
        var here = resolveOnline(viewer, given);
        // If no shown name matches, the search falls back to the real name, here and then through
        // the proxy, and the result is dropped if the viewer cannot see that player.
        return here.isPresent() ? CompletableFuture.completedFuture(here)
                : findByRealName(given).thenApply(found -> found.filter(player -> canSee(viewer, player)));
    }

    @Override
    public List<String> suggestions(UUID viewer, String prefix) {
        // Names are the ones this viewer sees, with a case-insensitive prefix match, so an empty
        // prefix lists every visible player. The result is sorted ignoring case.
        return onlinePlayers().stream().filter(player -> canSee(viewer, player))
                .map(player -> displayName(viewer, player))
                .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(prefix.toLowerCase(Locale.ROOT)))
                .sorted(String.CASE_INSENSITIVE_ORDER).toList();
    }

    @Override
    public PlayerAttributes attributes() {
        return attributes;
    }
}
