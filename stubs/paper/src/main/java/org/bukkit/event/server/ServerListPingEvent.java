// Stand-in for Paper's org.bukkit.event.server.ServerListPingEvent (fired off the main thread).
package org.bukkit.event.server;

import net.kyori.adventure.text.Component;
import org.bukkit.event.Event;

public class ServerListPingEvent extends Event {
    private Component motd;
    private final int numPlayers;
    private final int maxPlayers;

    public ServerListPingEvent(Component motd, int numPlayers, int maxPlayers) {
        super(true);
        this.motd = motd;
        this.numPlayers = numPlayers;
        this.maxPlayers = maxPlayers;
    }

    public Component motd() { return motd; }
    public void motd(Component motd) { this.motd = motd; }
    public int getNumPlayers() { return numPlayers; }
    public int getMaxPlayers() { return maxPlayers; }
}
