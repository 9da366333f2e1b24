// Stand-in for Paper's org.bukkit.scoreboard.Scoreboard.
package org.bukkit.scoreboard;

import net.kyori.adventure.text.Component;

public interface Scoreboard {
    Objective registerNewObjective(String name, Criteria criteria, Component displayName);
    Objective getObjective(String name);
}
