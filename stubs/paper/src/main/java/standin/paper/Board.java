// Stand-in server: a scoreboard; the sidebar shows as "title | line | line", lines by score, highest first.
package standin.paper;

import java.util.*;

import net.kyori.adventure.text.Component;
import org.bukkit.scoreboard.*;

final class Board implements Scoreboard {
    private final Map<String, Goal> objectives = new LinkedHashMap<>();

    final class Goal implements Objective {
        private final String name;
        private final Component title;
        private final Map<String, Line> scores = new LinkedHashMap<>();
        private DisplaySlot slot;

        Goal(String name, Component title) {
            this.name = name;
            this.title = title;
        }

        @Override public String getName() { return name; }
        @Override public Component displayName() { return title; }
        @Override public void setDisplaySlot(DisplaySlot slot) { this.slot = slot; }
        @Override public Score getScore(String entry) { return scores.computeIfAbsent(entry, Line::new); }
        @Override public void unregister() { objectives.remove(name); }
    }

    static final class Line implements Score {
        private final String entry;
        private int score;
        private Component name;

        Line(String entry) { this.entry = entry; }

        @Override public String getEntry() { return entry; }
        @Override public int getScore() { return score; }
        @Override public void setScore(int score) { this.score = score; }
        @Override public Component customName() { return name; }
        @Override public void customName(Component name) { this.name = name; }
    }

    @Override
    public Objective registerNewObjective(String name, Criteria criteria, Component displayName) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        Goal goal = new Goal(name, displayName);
        objectives.put(name, goal);
        return goal;
    }

    @Override public Objective getObjective(String name) { return objectives.get(name); }
    @Override public Objective getObjective(DisplaySlot slot) { return objectives.values().stream().filter(o -> o.slot == slot).findFirst().orElse(null); }

    /** The sidebar as the player reads it; null when there is none. */
    String sidebar() {
        if (!(getObjective(DisplaySlot.SIDEBAR) instanceof Goal goal)) return null;
        List<String> lines = new ArrayList<>(List.of(StandInServer.plain(goal.title)));
        goal.scores.values().stream().sorted(Comparator.comparingInt(l -> -l.score))
                .forEach(l -> lines.add(l.name != null ? StandInServer.plain(l.name) : l.entry));
        return String.join(" | ", lines);
    }
}
