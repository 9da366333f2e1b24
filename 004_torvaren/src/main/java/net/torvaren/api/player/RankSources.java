/*
 * Rank sources other plugins register, for example a rank plugin without LuckPerms. The core's rank
 * chain asks them, in registration order, before its own providers; the first rank found wins.
 * global() is the one instance of the process.
 */
package net.torvaren.api.player;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registered external rank sources.
 */
public final class RankSources {

    /**
     * Gives the rank of a player, or empty to leave him to the next source.
     */
    @FunctionalInterface
    public interface Source {
        Optional<RankDisplay> rank(UUID player);
    }

    private static final RankSources GLOBAL = new RankSources();

    private final Map<String, Source> sources = new ConcurrentHashMap<>();
    private final List<String> order = new CopyOnWriteArrayList<>();

    /**
     * @return the process-wide instance
     */
    public static RankSources global() {
        return GLOBAL;
    }

    /**
     * Add or replace a source; a replaced source keeps its place.
     *
     * @param id     the source id, usually the plugin name
     * @param source the source
     */
    public void register(String id, Source source) {
        if (sources.put(id, source) == null) {
            order.add(id);
        }
    }

    public void unregister(String id) {
        sources.remove(id);
        order.remove(id);
    }

    /**
     * @return the rank of the first source that knows the player
     */
    public Optional<RankDisplay> rank(UUID player) {
        for (String id : order) {
            Source source = sources.get(id);
            if (source == null) {
                continue;
            }
            Optional<RankDisplay> rank = source.rank(player);
            if (rank.isPresent()) {
                return rank;
            }
        }
        return Optional.empty();
    }
}
