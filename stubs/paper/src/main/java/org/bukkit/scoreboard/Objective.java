// Stand-in for Paper's org.bukkit.scoreboard.Objective.
package org.bukkit.scoreboard;

public interface Objective {
    void setDisplaySlot(DisplaySlot slot);
    Score getScore(String entry);
    void unregister();
}
