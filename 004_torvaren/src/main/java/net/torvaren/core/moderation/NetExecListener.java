/*
 * Runs network commands on this server's console. Another server or the proxy publishes
 * {"target": "<server id>" | "<group>" | "all", "command": "..."} on torvaren:netexec; commands
 * addressed to this server, its group or all run on the main thread and are logged.
 */
package net.torvaren.core.moderation;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.torvaren.api.messaging.MessageBus;
import net.torvaren.api.messaging.NetworkMessage;
import net.torvaren.api.server.NetworkServer;
import net.torvaren.api.server.ServerDirectory;
import net.torvaren.core.TorvarenCorePlugin;
import net.torvaren.shared.config.CoreConfig;
import net.torvaren.shared.network.NetworkCalls;

@Singleton
public final class NetExecListener {
  /**
   * The channel this listener subscribes to on the message bus.
   */
  public static final String CHANNEL = "torvaren:netexec";
  private final TorvarenCorePlugin plugin;
  private final CoreConfig config;
  private final ServerDirectory directory;

  @Inject
  public NetExecListener(TorvarenCorePlugin plugin, CoreConfig config, ServerDirectory directory) {
    this.plugin = plugin;
    this.config = config;
    this.directory = directory;
  }

  /**
   * Nothing is received until this has been called with the bus.
   */
  public void subscribe(MessageBus bus) {
    bus.subscribe(CHANNEL, this::receive);
  }

  void receive(NetworkMessage message) {
    try {
      // The payload must be a JSON object. Anything else throws, and the catch below handles it.
      JsonObject payload = JsonParser.parseString(message.payloadJson()).getAsJsonObject();
      String target = NetworkCalls.text(payload.get("target"));
      // The command is trimmed, and a blank command is dropped without a log.
      String command = NetworkCalls.text(payload.get("command")).trim();
      if (command.isEmpty() || !addressed(target)) {
        return;
      }
      // One leading slash is removed, so "/say hi" is dispatched as "say hi".
      String line = command.startsWith("/") ? command.substring(1) : command;
      // Logging and dispatch happen later on the main thread via runTask. An exception thrown
      // there is not caught by this try.
      plugin.getServer().getScheduler().runTask(plugin, () -> {
        plugin.getLogger().info("NetExec from " + message.source() + ": " + line);
        plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), line);
      });
    } catch (RuntimeException broken) {
      // A malformed message, or one with a missing or odd field, is logged and dropped.
      plugin.getLogger().warning("Ignoring malformed netexec message: " + broken.getMessage());
    }
  }

  /**
   * The target "all" in any case matches, as does "*", this server's id in any case, or the group
   * the directory lists for this id. For id "lobby-1" in group "lobby", "ALL", "*", "Lobby-1" and
   * "LOBBY" match, but "lobby-2" does not.
   */
  private boolean addressed(String target) {
    return target.equalsIgnoreCase("all") || target.equals("*") || target.equalsIgnoreCase(config.serverId())
        || directory.byName(config.serverId()).map(NetworkServer::group).filter(target::equalsIgnoreCase).isPresent();
  }
}
