/*
 * The PlaceholderAPI expansion %torvaren_...% over TorvarenPlaceholders, relational ones
 * (%rel_torvaren_...%) included: enable registers it, disable unregisters it.
 */
package net.torvaren.core.bridge;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.clip.placeholderapi.expansion.Relational;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.torvaren.api.Torvaren;
import net.torvaren.api.nick.NickService;
import net.torvaren.api.player.PlayerApi;
import net.torvaren.shared.text.TextFormatter;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** The registered PlaceholderAPI expansion. */
public final class PlaceholderBridge extends PlaceholderExpansion implements Relational {

    /**
     * The resolver behind every request, built once in enable from the Torvaren facade, the nick
     * service, the player service and a serializer that turns components into §-coded legacy text.
     */
    private final TorvarenPlaceholders placeholders;
    /**
     * Only reported back to PlaceholderAPI through getVersion.
     */
    private final String version;

    private PlaceholderBridge(TorvarenPlaceholders placeholders, String version) {
        this.placeholders = placeholders;
        this.version = version;
    }

    /** @return null when PlaceholderAPI refused the expansion */
    public static PlaceholderBridge enable(Torvaren torvaren, NickService nicks, TextFormatter formatter, String version) {
        // PlayerApi.get() is called here at enable time, and again on each relational request
        // below.
        var bridge = new PlaceholderBridge(new TorvarenPlaceholders(torvaren, nicks, PlayerApi.get(),
                LegacyComponentSerializer.legacySection()::serialize), version);
        // register() is false when PlaceholderAPI declines the expansion; the caller then gets
        // null and has nothing to disable later.
        return bridge.register() ? bridge : null;
    }

    public void disable() {
        unregister();
    }

    /**
     * This identifier gives the placeholders their names, %torvaren_...% and %rel_torvaren_...%.
     */
    @Override public String getIdentifier() { return "torvaren"; }
    @Override public String getAuthor() { return "TORVAREN"; }
    @Override public String getVersion() { return version; }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // A request without a player is passed on as a null UUID, so resolve has to answer
        // requests that name nobody.
        return placeholders.resolve(player == null ? null : player.getUniqueId(), params);
    }

    @Override
    public String onPlaceholderRequest(Player one, Player two, String identifier) {
        // A relational placeholder needs both players; returning null leaves the placeholder
        // unresolved.
        if (one == null || two == null) return null;
        // Whether the real name is revealed between one and two is worked out here through the
        // player service and handed to the resolver, so the text can differ per pair of players.
        return placeholders.resolveRelational(one.getUniqueId(),
                PlayerApi.get().revealsRealName(one.getUniqueId(), two.getUniqueId()), two.getUniqueId(), identifier);
    }
}
