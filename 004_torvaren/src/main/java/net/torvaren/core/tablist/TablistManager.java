/*
 * The tablist module's manager. For now it has its start/stop life cycle and the service
 * interface with empty bodies; names, header and footer come with the displays job (T16).
 */
package net.torvaren.core.tablist;

import com.google.inject.Singleton;

import net.torvaren.core.api.TablistService;

import org.bukkit.entity.Player;

/** Tab list names, header and footer. */
@Singleton
public final class TablistManager implements TablistService {

    public void start() {
    }

    public void stop() {
    }

    @Override
    public void refresh(Player player) {
    }
}
