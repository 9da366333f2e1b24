/*
 * The sidebar module's manager. For now it has its start/stop life cycle and the service
 * interface with empty bodies; the sidebar lines come with the displays job (T16).
 */
package net.torvaren.core.scoreboard;

import com.google.inject.Singleton;

import net.torvaren.core.api.SidebarService;

import org.bukkit.entity.Player;

/** The sidebar shown to each player. */
@Singleton
public final class SidebarManager implements SidebarService {

    public void start() {
    }

    public void stop() {
    }

    @Override
    public void refresh(Player player) {
    }
}
