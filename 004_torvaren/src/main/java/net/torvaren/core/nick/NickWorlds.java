/*
 * nick.yml's per-world rule: a whitelist or blacklist of worlds, where a world's nether and end
 * can count as that world.
 */
package net.torvaren.core.nick;

import java.util.Set;

public record NickWorlds(boolean enabled, Mode mode, Set<String> list, boolean linkDimensions) {

    public boolean shows(String world) {
        boolean listed = list.stream().anyMatch(entry -> base(entry).equals(base(world)));
        return !enabled || listed == (mode == Mode.WHITELIST);
    }

    private String base(String world) {
        return linkDimensions ? world.replaceFirst("_(nether|the_end)$", "") : world;
    }

    public enum Mode {
        WHITELIST, BLACKLIST;

        public String key() {
            return NickPolicy.key(this);
        }

        public static Mode parse(String value) {
            return NickPolicy.parseKey(values(), value, Mode::key).orElse(WHITELIST);
        }
    }
}
