/*
 * Decorates a real RankFormatProvider. For each display lookup it asks the nick registry and
 * answers from the fake rank format for a nicked player or from the real provider otherwise. The
 * own* methods always go to the real provider, so the player's own view keeps his real rank. The
 * fake format is fetched through a provider on each nicked lookup.
 */
package net.torvaren.core.nick;

import com.google.inject.Provider;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.torvaren.core.rank.RankFormatProvider;

import org.bukkit.entity.Player;

/**
 * Chat, tab and name tag of a nicked player are shown with the fake rank, own-* lookups
 * stay with the real rank.
 */
public final class NickRankFormatProvider implements RankFormatProvider {

    private final RankFormatProvider real;
    private final NickRegistry registry;
    private final Provider<FakeRankFormat> fake;

    public NickRankFormatProvider(RankFormatProvider real, NickRegistry registry,
                                  Provider<FakeRankFormat> fake) {
        this.real = real;
        this.registry = registry;
        this.fake = fake;
    }

    @Override
    public Component prefix(Player player) {
        // Prefix, weight, name colour and chat colour all switch on the same registry check per
        // call, so all of them change together when the nick state changes.
        return registry.nicked(player.getUniqueId()) ? fake.get().prefix(player) : real.prefix(player);
    }

    @Override
    public int weight(Player player) {
        return registry.nicked(player.getUniqueId()) ? fake.get().weight() : real.weight(player);
    }

    @Override
    public NamedTextColor nameColor(Player player) {
        return registry.nicked(player.getUniqueId()) ? fake.get().nameColor() : real.nameColor(player);
    }

    @Override
    public Component ownPrefix(Player player) {
        // This calls the real prefix directly and skips the registry check, so it gives the real
        // rank even while nicked.
        return real.prefix(player);
    }

    @Override
    public Component label(Player player) {
        // The fake format is only asked for a prefix here, and that prefix serves as the label of
        // a nicked player.
        return registry.nicked(player.getUniqueId()) ? fake.get().prefix(player) : real.label(player);
    }

    @Override
    public Component ownLabel(Player player) {
        return real.label(player);
    }

    @Override
    public Component suffix(Player player) {
        // A nicked player shows no suffix at all, so no suffix of the real rank appears next to
        // the nick.
        return registry.nicked(player.getUniqueId()) ? Component.empty() : real.suffix(player);
    }

    @Override
    public TextColor chatColor(Player player) {
        return registry.nicked(player.getUniqueId()) ? fake.get().chatColor() : real.chatColor(player);
    }
}
