/*
 * Publishes the player service while the core runs: to PlayerApi, which Torvaren#players reads,
 * and to the ServicesManager. disable clears the static holder; the plug-in clears the
 * ServicesManager side with unregisterAll.
 */
package net.torvaren.core.player;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.torvaren.api.player.PlayerApi;
import net.torvaren.api.player.PlayerService;
import net.torvaren.core.TorvarenCorePlugin;

import org.bukkit.plugin.ServicePriority;

/** Registers and clears the player service. */
@Singleton
public final class PaperPlayers {

    private final TorvarenCorePlugin plugin;
    private final PaperPlayerService service;

    @Inject
    public PaperPlayers(TorvarenCorePlugin plugin, PaperPlayerService service) {
        this.plugin = plugin;
        this.service = service;
    }

    public void enable() {
        PlayerApi.register(service);
        plugin.getServer().getServicesManager().register(PlayerService.class, service, plugin, ServicePriority.Normal);
    }

    public void disable() {
        PlayerApi.unregister();
    }
}
