/*
 * The levels system on this server. For now it offers no service, so nothing is published; the
 * level service comes with the levels job (T7).
 */
package net.torvaren.core.level;

import com.google.inject.Singleton;

import java.util.Optional;

import net.torvaren.api.level.LevelService;

/** Levels and XP. */
@Singleton
public final class PaperLevels {

    /** The level service while the levels system runs. */
    public Optional<LevelService> service() {
        return Optional.empty();
    }
}
