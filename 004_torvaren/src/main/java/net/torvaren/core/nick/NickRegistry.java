/*
 * The nicks shown on this server right now, with the real name behind each. A chosen nick that
 * this server, world or round does not show is not in here.
 */
package net.torvaren.core.nick;

import com.google.inject.Singleton;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@Singleton
public final class NickRegistry {

    private record Entry(String nick, String realName) {
    }

    private final Map<UUID, Entry> entries = new ConcurrentHashMap<>();

    public boolean nicked(UUID player) {
        return entries.containsKey(player);
    }

    public Optional<String> nick(UUID player) {
        return Optional.ofNullable(entries.get(player)).map(Entry::nick);
    }

    public Optional<String> realName(UUID player) {
        return Optional.ofNullable(entries.get(player)).map(Entry::realName);
    }

    public Optional<UUID> byNick(String nick) {
        return entries.entrySet().stream().filter(entry -> entry.getValue().nick().equalsIgnoreCase(nick))
                .map(Map.Entry::getKey).findFirst();
    }

    public Set<String> nicks() {
        return entries.values().stream().map(Entry::nick).collect(java.util.stream.Collectors.toSet());
    }

    void put(UUID player, String nick, String realName) {
        entries.put(player, new Entry(nick, realName));
    }

    void remove(UUID player) {
        entries.remove(player);
    }
}
