/*
 * Moves a player to another server of the network by sending the proxy "Connect <server>" on the
 * BungeeCord plugin channel through that player.
 */
package net.torvaren.core.network;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.UUID;

import net.torvaren.core.TorvarenCorePlugin;
import net.torvaren.shared.status.SelectingConnector;

import org.bukkit.entity.Player;

public final class PaperConnectorTransport implements SelectingConnector.Transport {

    /**
     * Bukkit only sends on an outgoing channel that is registered for the plugin.
     */
    public static final String CHANNEL = "BungeeCord";

    private final TorvarenCorePlugin plugin;

    public PaperConnectorTransport(TorvarenCorePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean connect(UUID uuid, String server) {
        // The message travels over the player's own connection, so a player who is not online here
        // cannot be moved and the method returns false.
        Player player = plugin.getServer().getPlayer(uuid);
        if (player == null) {
            return false;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // writeUTF writes a two-byte length followed by modified UTF-8, so the proxy reads the
        // subchannel "Connect" first and then the server name. A ByteArrayOutputStream gives no
        // real I/O failure, so the checked exception is only rethrown unchecked.
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeUTF("Connect");
            out.writeUTF(server);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        player.sendPluginMessage(plugin, CHANNEL, bytes.toByteArray());
        // true only means the request was sent, not that the proxy moved the player.
        return true;
    }
}
