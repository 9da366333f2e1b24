// Stand-in for Paper's org.bukkit.scoreboard.Score.
package org.bukkit.scoreboard;

import net.kyori.adventure.text.Component;

public interface Score {
    String getEntry();
    int getScore();
    void setScore(int score);
    Component customName();
    void customName(Component name);
}
