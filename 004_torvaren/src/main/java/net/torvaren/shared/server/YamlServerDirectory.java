/*
 * The servers of the network from servers.yml in the plugin folder:
 *   groups:  <group>: {display-name: ...}
 *   servers: <name>: {group: ..., display-name: ...}
 * A missing file is written empty with that layout in its header. Read once, on creation.
 */
package net.torvaren.shared.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.torvaren.api.server.NetworkServer;
import net.torvaren.api.server.ServerDirectory;
import net.torvaren.api.server.ServerGroup;

import org.spongepowered.configurate.ConfigurationNode;
import org.spongepowered.configurate.yaml.NodeStyle;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

/**
 * Both lists are filled only in the constructor and never changed afterwards. The accessors return
 * copies or new lists, so callers cannot alter the directory.
 */
public final class YamlServerDirectory implements ServerDirectory {

    /**
     * Written exactly as shown when servers.yml is missing. The example lines are comments and the
     * live keys are empty maps, so a fresh file yields no groups and no servers.
     */
    private static final String EXAMPLE = """
            # The servers of your network, by the names the proxy uses. Example:
            # groups:
            #   lobby:
            #     display-name: "<brand_primary>Lobby"
            # servers:
            #   lobby-1:
            #     group: lobby
            #     display-name: "Lobby 1"
            groups: {}
            servers: {}
            """;

    private final List<NetworkServer> servers = new ArrayList<>();
    private final List<ServerGroup> groups = new ArrayList<>();

    public YamlServerDirectory(Path file) {
        try {
            if (!Files.exists(file)) {
                // toAbsolutePath gives a bare relative file name a parent directory to create;
                // without it, getParent could be null.
                Files.createDirectories(file.toAbsolutePath().getParent());
                Files.writeString(file, EXAMPLE);
            }
            ConfigurationNode root = YamlConfigurationLoader.builder().path(file).nodeStyle(NodeStyle.BLOCK).build().load();
            // A group without a display-name shows its own key as its name.
            root.node("groups").childrenMap().forEach((name, node) ->
                    groups.add(new ServerGroup(name.toString(), node.node("display-name").getString(name.toString()))));
            // A server without a group gets "" rather than null, so byGroup can call
            // equalsIgnoreCase on it; such a server matches only a request for "".
            root.node("servers").childrenMap().forEach((name, node) ->
                    servers.add(new NetworkServer(name.toString(), node.node("group").getString(""),
                            node.node("display-name").getString(name.toString()))));
        } catch (IOException exception) {
            // A failure to create, write or read the file makes the constructor throw, so no
            // half-filled directory is built.
            throw new UncheckedIOException(exception);
        }
    }

    @Override
    public List<NetworkServer> servers() {
        return List.copyOf(servers);
    }

    @Override
    public List<ServerGroup> groups() {
        return List.copyOf(groups);
    }

    @Override
    public Optional<NetworkServer> byName(String name) {
        // Names match without case; if two entries differ only in case, the first in list order
        // wins.
        return servers.stream().filter(server -> server.name().equalsIgnoreCase(name)).findFirst();
    }

    @Override
    public List<NetworkServer> byGroup(String group) {
        return servers.stream().filter(server -> server.group().equalsIgnoreCase(group)).toList();
    }
}
