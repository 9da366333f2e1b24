// Stand-in server: a scoreboard; its sidebar reads "title | line | line", lines by score, highest first.
package standin.paper;

import java.util.*;

import net.kyori.adventure.text.Component;
import org.bukkit.scoreboard.*;

final class Board implements Scoreboard {
    private final Map<String, Goal> goals = new LinkedHashMap<>();

    final class Goal implements Objective {
        final String name;
        final Component title;
        final Map<String, Line> lines = new LinkedHashMap<>();
        DisplaySlot slot;

        Goal(String name, Component title) { this.name = name; this.title = title; }

        /**
         * Other objectives keep the slot here, while in Paper the slot holds one objective;
         * sidebar() shows the earliest registered one.
         */
        @Override public void setDisplaySlot(DisplaySlot slot) { this.slot = slot; }
        @Override public Score getScore(String entry) { return lines.computeIfAbsent(entry, Line::new); }
        @Override public void unregister() { goals.remove(name); }
    }

    static final class Line implements Score {
        final String entry;
        int score;
        Component name;

        Line(String entry) { this.entry = entry; }

        @Override public void setScore(int score) { this.score = score; }
        @Override public void customName(Component name) { this.name = name; }
    }

    @Override
    public Objective registerNewObjective(String name, Criteria criteria, Component title) {
        // A name already in use gives back the existing objective with its first title, where
        // Paper throws IllegalArgumentException.
        return goals.computeIfAbsent(name, key -> new Goal(key, title));
    }

    @Override public Objective getObjective(String name) { return goals.get(name); }

    /** The sidebar as the player reads it; null when there is none. */
    String sidebar() {
        Goal goal = goals.values().stream().filter(g -> g.slot == DisplaySlot.SIDEBAR).findFirst().orElse(null);
        if (goal == null) return null;
        StringBuilder shown = new StringBuilder(StandInServer.plain(goal.title));
        goal.lines.values().stream().sorted(Comparator.comparingInt(l -> -l.score))
                .forEach(l -> shown.append(" | ").append(l.name != null ? StandInServer.plain(l.name) : l.entry));
        return shown.toString();
    }
}
