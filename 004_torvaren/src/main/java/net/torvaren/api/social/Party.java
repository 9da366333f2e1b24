/*
 * A party as the proxy last synced it: its id, its leader and its members, the leader included.
 */
package net.torvaren.api.social;

import java.util.Set;
import java.util.UUID;

/**
 * A party of players.
 *
 * @param id      the party
 * @param leader  its leader
 * @param members every member, the leader included
 */
public record Party(UUID id, UUID leader, Set<UUID> members) {

    public Party {
        members = Set.copyOf(members);
    }
}
