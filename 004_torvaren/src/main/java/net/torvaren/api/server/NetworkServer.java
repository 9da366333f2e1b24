/*
 * One server of the network as servers.yml lists it.
 */
package net.torvaren.api.server;

/**
 * A server of the network.
 *
 * @param name        its id, as the proxy knows it
 * @param group       its group, for example {@code lobby}
 * @param displayName the name shown to players, with formatting
 */
public record NetworkServer(String name, String group, String displayName) {
}
