/*
 * A group of servers as servers.yml lists it, for example all lobbies.
 */
package net.torvaren.api.server;

/**
 * A server group.
 *
 * @param name        its id
 * @param displayName the name shown to players, with formatting
 */
public record ServerGroup(String name, String displayName) {
}
