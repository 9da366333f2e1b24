// Stand-in for Paper's org.bukkit.scoreboard.Score.
package org.bukkit.scoreboard;

import net.kyori.adventure.text.Component;

public interface Score {
    void setScore(int score);
    void customName(Component name);
}
