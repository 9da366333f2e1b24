// Stand-in for Paper's org.bukkit.scoreboard.Objective.
package org.bukkit.scoreboard;

import net.kyori.adventure.text.Component;

public interface Objective {
    String getName();
    Component displayName();
    void setDisplaySlot(DisplaySlot slot);
    Score getScore(String entry);
    void unregister();
}
