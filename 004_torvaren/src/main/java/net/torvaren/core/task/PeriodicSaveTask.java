/*
 * The five-minute auto-save: writes every cached profile, which are those of the players online,
 * so a crash loses at most the last few minutes. The saves run on the services' executor, not on
 * the main thread.
 */
package net.torvaren.core.task;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.logging.Level;

import net.torvaren.api.profile.ProfileService;
import net.torvaren.core.TorvarenCorePlugin;

/** Saves the cached profiles; scheduled by the plug-in. */
@Singleton
public final class PeriodicSaveTask implements Runnable {

    private final TorvarenCorePlugin plugin;
    private final ProfileService profiles;

    @Inject
    public PeriodicSaveTask(TorvarenCorePlugin plugin, ProfileService profiles) {
        this.plugin = plugin;
        this.profiles = profiles;
    }

    @Override
    public void run() {
        profiles.saveAll().exceptionally(error -> {
            plugin.getLogger().log(Level.WARNING, "Auto-save of the profiles failed", error);
            return null;
        });
    }
}
