/*
 * Loads and checks the nick settings of one server. load creates the folder and reads the YAML
 * tree, or starts an empty one. fillDefaults writes every absent key, and the file is saved only
 * if something was added. Header and key comments are applied on every load, and read turns the
 * tree into typed values. Bad values never stop loading: each one falls back to a default and adds
 * a line to problems. An unreadable file gives the full defaults. defaults() runs the same read on
 * a tree filled in memory.
 */
package net.torvaren.core.nick;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.torvaren.api.server.GameState;
import net.torvaren.shared.config.YamlComments;

import org.spongepowered.configurate.CommentedConfigurationNode;
import org.spongepowered.configurate.ConfigurateException;
import org.spongepowered.configurate.ConfigurationNode;
import org.spongepowered.configurate.serialize.SerializationException;
import org.spongepowered.configurate.yaml.NodeStyle;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

/**
 * The parsed nick.yml of this server. Missing keys are written with their defaults, and
 * problems found while reading are collected in {@code problems}.
 */
public record NickSettings(
        NickPolicy policy,
        Set<GameState> roundStates,
        int actionBarSeconds,
        Names names,
        Skins skins,
        FakeRank fakeRank,
        NickWorlds worlds,
        List<String> problems) {

    /**
     * Used in the problem message when the file cannot be parsed.
     */
    public static final String FILE_NAME = "nick.yml";
    public static final int DEFAULT_ACTION_BAR_SECONDS = 3;

    /**
     * Serves both as the value written for skins.pool and as the fallback for reading it, so both
     * places stay the same.
     */
    static final List<String> DEFAULT_SKIN_POOL =
            List.of("Notch", "jeb_", "Dinnerbone", "Grumm", "Searge", "slicedlime", "kingbdogz", "C418");
    static final List<String> DEFAULT_BLOCKED = List.of("admin", "owner", "staff", "moderator", "support");

    private static final NickPolicy.Where DEFAULT_WHERE = NickPolicy.Where.EVERYWHERE;
    private static final NickPolicy.When DEFAULT_WHEN = NickPolicy.When.ALWAYS;
    private static final List<String> DEFAULT_LOBBY_GROUPS = List.of("lobby");
    private static final List<String> DEFAULT_ROUND_GROUPS = List.of("game");
    private static final List<String> DEFAULT_ROUND_STATES = List.of("running");
    private static final int DEFAULT_CLAIM_EXPIRY_DAYS = 30;
    private static final int DEFAULT_REFRESH_HOURS = 72;
    private static final String DEFAULT_FAKE_GROUP = "default";
    private static final int DEFAULT_LUCKPERMS_PRIORITY = 1_000_000;

    /**
     * Three lines of its own, the last one a blank separator, followed by the shared help text
     * from YamlComments.
     */
    static final List<String> HEADER = Stream.concat(
            Stream.of(
                    "Nick settings of this server. Every server reads its own copy, so lobbies and game servers",
                    "can behave differently. Commands: /nick, /nick <name>, /nick auto, /unnick and /realname <nick>.",
                    ""),
            YamlComments.TEXT_HELP.stream()).toList();

    /**
     * Keys are dotted paths such as "worlds.mode" that point to nested nodes. The map is built
     * once when the class loads.
     */
    static final Map<String, List<String>> COMMENTS = comments();

    /**
     * Copies into unmodifiable collections, so later changes to the EnumSet or the problems list
     * built in read cannot reach the record.
     */
    public NickSettings {
        roundStates = Set.copyOf(roundStates);
        problems = List.copyOf(problems);
    }

    /** Whether the nick is shown in the action bar at all. */
    public boolean actionBar() {
        // Any non-zero value counts as on, so the -1 that the key comment calls always-on gives
        // true as well.
        return actionBarSeconds != 0;
    }

    /** The defaults, without any file involved. */
    public static NickSettings defaults() {
        // Nothing touches the disk, and the problem list starts empty.
        return read(filled(), List.of());
    }

    /** Reads the file, writes substituted defaults for missing keys and seeds the comments. */
    public static NickSettings load(Path file) {
        try {
            // The path is made absolute so that a bare file name still has a parent directory to
            // create.
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            YamlConfigurationLoader loader = YamlConfigurationLoader.builder()
                    .path(file)
                    .nodeStyle(NodeStyle.BLOCK)
                    .indent(2)
                    .build();
            CommentedConfigurationNode root;
            try {
                // With no file yet, the empty node makes fillDefaults add every key, and the save
                // below then writes the whole default file.
                root = Files.exists(file) ? loader.load() : loader.createNode();
            } catch (ConfigurateException e) {
                // This returns before any save, so a file that cannot be parsed is left as it is
                // and the server runs on the defaults.
                String problem = FILE_NAME + " could not be read, using the defaults: " + e.getMessage();
                return read(filled(), List.of(problem));
            }
            // The save happens only when a key was added, so a complete file is not written again.
            if (fillDefaults(root)) {
                loader.save(root);
            }
            // This runs on every load, after any save, so a file written just before also gets the
            // header and key comments.
            YamlComments.apply(file, HEADER, COMMENTS);
            return read(root, List.of());
        } catch (IOException e) {
            // Failures while creating the folder, saving or applying comments stop the load.
            // ConfigurateException is an IOException, so a failed save ends here as well.
            throw new UncheckedIOException(e);
        }
    }

    /** Reads a tree where every default is already substituted. */
    static NickSettings read(ConfigurationNode root, List<String> initialProblems) {
        // The list is mutable because the fallback lambdas below add to it as they find problems.
        List<String> problems = new ArrayList<>(initialProblems);

        // The node is filled already, so the default string matters only for trees that were not.
        // A value that does not parse is reported and replaced with the default, and it is not
        // rewritten in the file.
        NickPolicy.Where where = NickPolicy.Where.parse(root.node("where").getString(DEFAULT_WHERE.key()))
                .orElseGet(() -> {
                    problems.add("where must be everywhere, non-lobby or round-servers, using "
                            + DEFAULT_WHERE.key());
                    return DEFAULT_WHERE;
                });
        NickPolicy.When when = NickPolicy.When.parse(root.node("when").getString(DEFAULT_WHEN.key()))
                .orElseGet(() -> {
                    problems.add("when must be always or in-round, using " + DEFAULT_WHEN.key());
                    return DEFAULT_WHEN;
                });
        // Group lists become sets, so a group listed twice counts once.
        NickPolicy policy = new NickPolicy(where, when,
                root.node("auto-nick").getBoolean(true),
                Set.copyOf(strings(root.node("lobby-groups"), DEFAULT_LOBBY_GROUPS)),
                Set.copyOf(strings(root.node("round-groups"), DEFAULT_ROUND_GROUPS)));

        // Each entry is trimmed and uppercased to an enum name, so " starting" becomes STARTING.
        // An unknown entry is reported and skipped, and the valid ones stay. If every entry is
        // unknown, the set is empty.
        Set<GameState> roundStates = EnumSet.noneOf(GameState.class);
        for (String value : strings(root.node("round-states"), DEFAULT_ROUND_STATES)) {
            try {
                roundStates.add(GameState.valueOf(value.trim().toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException e) {
                problems.add("round-states contains the unknown state '" + value + "'");
            }
        }

        ConfigurationNode namesNode = root.node("names");
        // The preferred names have no defaults, and invalid ones are dropped with a problem for
        // each.
        List<String> preferred = validNames(
                strings(namesNode.node("list"), List.of()), "names.list", problems);
        Names names = new Names(
                namesNode.node("generator").getBoolean(true),
                preferred,
                strings(namesNode.node("blocked"), DEFAULT_BLOCKED),
                Math.max(1, namesNode.node("claim-expiry-days").getInt(DEFAULT_CLAIM_EXPIRY_DAYS)));

        ConfigurationNode skinsNode = root.node("skins");
        // SkinMode.parse returns null and not an Optional, so the check is a null test.
        SkinMode mode = SkinMode.parse(skinsNode.node("mode").getString(SkinMode.POOL.key()));
        if (mode == null) {
            problems.add("skins.mode must be pool, own or default, using " + SkinMode.POOL.key());
            mode = SkinMode.POOL;
        }
        Skins skins = new Skins(mode,
                validNames(strings(skinsNode.node("pool"), DEFAULT_SKIN_POOL), "skins.pool", problems),
                Math.max(1, skinsNode.node("refresh-hours").getInt(DEFAULT_REFRESH_HOURS)));

        ConfigurationNode fakeRankNode = root.node("fake-rank");
        // The group and name colour are trimmed, but the prefix keeps its spacing. The weight -1
        // is the value the written comment describes as taking the group's weight.
        FakeRank fakeRank = new FakeRank(
                fakeRankNode.node("group").getString(DEFAULT_FAKE_GROUP).trim(),
                fakeRankNode.node("prefix").getString(""),
                fakeRankNode.node("name-color").getString("").trim(),
                fakeRankNode.node("weight").getInt(-1),
                strings(fakeRankNode.node("perks"), List.of()),
                fakeRankNode.node("luckperms-disguise").getBoolean(true),
                fakeRankNode.node("luckperms-priority").getInt(DEFAULT_LUCKPERMS_PRIORITY));
        // An empty colour means none is set and is not checked. A colour the resolver cannot find
        // is only reported and stays in the record as written.
        if (!fakeRank.nameColor().isEmpty()
                && FakeRankResolver.color(fakeRank.nameColor()).isEmpty()) {
            problems.add("fake-rank.name-color '" + fakeRank.nameColor()
                    + "' is not a colour name such as gray");
        }

        // fillDefaults never writes action-bar, so the key is usually missing, and then
        // action-bar-seconds decides. Only an explicit false forces 0. For example, action-bar:
        // false with action-bar-seconds: 5 gives 0.
        int actionBarSeconds = root.node("action-bar").virtual()
                        || root.node("action-bar").getBoolean(true)
                ? root.node("action-bar-seconds").getInt(DEFAULT_ACTION_BAR_SECONDS) : 0;

        ConfigurationNode worldsNode = root.node("worlds");
        // Worlds start disabled, and the world list becomes a set.
        NickWorlds worlds = new NickWorlds(
                worldsNode.node("enabled").getBoolean(false),
                NickWorlds.Mode.parse(worldsNode.node("mode").getString("whitelist")),
                Set.copyOf(strings(worldsNode.node("list"), List.of())),
                worldsNode.node("link-dimensions").getBoolean(true));

        return new NickSettings(policy, roundStates, actionBarSeconds, names, skins, fakeRank, worlds, problems);
    }

    /** Sets every key that is absent. Returns whether anything changed. */
    static boolean fillDefaults(ConfigurationNode root) throws SerializationException {
        // The |= operator always evaluates its right side, so every absent key is filled even
        // after the first change has set the flag.
        boolean changed = false;
        changed |= setIfAbsent(root.node("where"), DEFAULT_WHERE.key());
        changed |= setIfAbsent(root.node("when"), DEFAULT_WHEN.key());
        changed |= setIfAbsent(root.node("auto-nick"), true);
        changed |= setListIfAbsent(root.node("lobby-groups"), DEFAULT_LOBBY_GROUPS);
        changed |= setListIfAbsent(root.node("round-groups"), DEFAULT_ROUND_GROUPS);
        changed |= setListIfAbsent(root.node("round-states"), DEFAULT_ROUND_STATES);
        changed |= setIfAbsent(root.node("action-bar-seconds"), DEFAULT_ACTION_BAR_SECONDS);
        // Two-part paths create the nested node under "worlds".
        changed |= setIfAbsent(root.node("worlds", "enabled"), false);
        changed |= setIfAbsent(root.node("worlds", "mode"), NickWorlds.Mode.WHITELIST.key());
        changed |= setListIfAbsent(root.node("worlds", "list"), List.of("world"));
        changed |= setIfAbsent(root.node("worlds", "link-dimensions"), true);
        changed |= setIfAbsent(root.node("names", "generator"), true);
        changed |= setListIfAbsent(root.node("names", "list"), List.of());
        changed |= setListIfAbsent(root.node("names", "blocked"), DEFAULT_BLOCKED);
        changed |= setIfAbsent(root.node("names", "claim-expiry-days"), DEFAULT_CLAIM_EXPIRY_DAYS);
        changed |= setIfAbsent(root.node("skins", "mode"), SkinMode.POOL.key());
        changed |= setListIfAbsent(root.node("skins", "pool"), DEFAULT_SKIN_POOL);
        changed |= setIfAbsent(root.node("skins", "refresh-hours"), DEFAULT_REFRESH_HOURS);
        changed |= setIfAbsent(root.node("fake-rank", "group"), DEFAULT_FAKE_GROUP);
        changed |= setIfAbsent(root.node("fake-rank", "prefix"), "");
        changed |= setIfAbsent(root.node("fake-rank", "name-color"), "");
        changed |= setIfAbsent(root.node("fake-rank", "weight"), -1);
        changed |= setListIfAbsent(root.node("fake-rank", "perks"), List.of());
        changed |= setIfAbsent(root.node("fake-rank", "luckperms-disguise"), true);
        changed |= setIfAbsent(root.node("fake-rank", "luckperms-priority"), DEFAULT_LUCKPERMS_PRIORITY);
        return changed;
    }

    /**
     * Only fixed values are set, so a SerializationException here is unexpected and is rethrown
     * unchecked.
     */
    private static ConfigurationNode filled() {
        CommentedConfigurationNode root = CommentedConfigurationNode.root();
        try {
            fillDefaults(root);
        } catch (SerializationException e) {
            throw new IllegalStateException(e);
        }
        return root;
    }

    private static boolean setIfAbsent(ConfigurationNode node, Object value) throws SerializationException {
        // A non-virtual node is present in the tree and is never overwritten, even if empty or
        // invalid. For example, where: nowhere stays in the file and is reported by read.
        if (!node.virtual()) {
            return false;
        }
        node.set(value);
        return true;
    }

    private static boolean setListIfAbsent(ConfigurationNode node, List<String> value)
            throws SerializationException {
        if (!node.virtual()) {
            return false;
        }
        // The list is stored with String as its element type, so it is written as a YAML sequence.
        node.setList(String.class, value);
        return true;
    }

    /** A YAML list, or a single scalar as a list of one. */
    private static List<String> strings(ConfigurationNode node, List<String> fallback) {
        // A missing key gives the fallback. A present but blank key gives an empty list and not
        // the fallback. For example, "round-groups: game" gives [game] and "round-groups: ''"
        // gives [].
        if (node.virtual()) {
            return fallback;
        }
        if (!node.isList()) {
            String single = node.getString();
            return single == null || single.isBlank() ? List.of() : List.of(single.trim());
        }
        List<String> values = new ArrayList<>();
        // Blank or null entries are skipped and the rest are trimmed, so a list of only blanks
        // becomes empty.
        for (ConfigurationNode child : node.childrenList()) {
            String value = child.getString();
            if (value != null && !value.isBlank()) {
                values.add(value.trim());
            }
        }
        return List.copyOf(values);
    }

    /**
     * The LinkedHashSet drops exact duplicates and keeps the first occurrence in order. Every
     * invalid entry is reported each time it appears.
     */
    private static List<String> validNames(List<String> names, String key, List<String> problems) {
        Set<String> valid = new LinkedHashSet<>();
        for (String name : names) {
            if (NickNames.validFormat(name)) {
                valid.add(name);
            } else {
                problems.add(key + " contains '" + name + "', which is not a valid Minecraft name");
            }
        }
        return List.copyOf(valid);
    }

    /**
     * Keys use the same dotted paths as the nodes. Map.copyOf makes the result immutable, with an
     * unspecified iteration order.
     */
    private static Map<String, List<String>> comments() {
        Map<String, List<String>> comments = new LinkedHashMap<>();
        comments.put("where", List.of(
                "Where nicks are shown: everywhere, non-lobby (every server outside lobby-groups) or",
                "round-servers (servers in round-groups and servers that report a game state)."));
        comments.put("when", List.of(
                "When a nick is shown: always, or in-round (only while the player is in a round, the real",
                "name comes back when the round is over)."));
        comments.put("auto-nick", List.of(
                "Players with torvaren.nick.auto who turned on /nick auto get a random nick when they join",
                "a server (when: always) or start a round (when: in-round) where nicks are shown."));
        comments.put("lobby-groups", List.of("Server groups from servers.yml that count as lobbies."));
        comments.put("round-groups", List.of(
                "Server groups from servers.yml that count as round based game servers."));
        comments.put("round-states", List.of(
                "Game states that mean a round runs on this server: waiting, starting, running or ending.",
                "Add starting to nick players during the countdown, before most game plugins build their teams.",
                "Multi arena plugins mark single players through NickService#markInRound instead."));
        comments.put("action-bar-seconds", List.of(
                "Shows the nick in the action bar for this many seconds once it becomes visible on this server,",
                "not during a round and not while vanished. 0 turns it off, -1 keeps it on all the time."));
        comments.put("worlds", List.of(
                "For servers with several worlds instead of several servers: decide per world whether nicks",
                "are shown. Players are nicked or revealed within half a second after changing worlds."));
        comments.put("worlds.mode", List.of(
                "whitelist shows nicks only in the listed worlds, blacklist everywhere except the listed worlds."));
        comments.put("worlds.link-dimensions", List.of(
                "true treats world, world_nether and world_the_end as one world, so listing one of them",
                "covers all three. Set false to decide for every dimension on its own."));
        comments.put("names.list", List.of("Preferred nicks, tried in random order before the generator."));
        comments.put("names.generator", List.of("Builds names such as SilentFox42 when no listed name is free."));
        comments.put("names.blocked", List.of(
                "A nick must not contain any of these words, case is ignored."));
        comments.put("names.claim-expiry-days", List.of(
                "The nick of a player who has not been on any server for this many days is free again."));
        comments.put("skins.mode", List.of(
                "pool: a random skin from the pool, own: the player keeps his skin, default: Steve or Alex."));
        comments.put("skins.pool", List.of(
                "Mojang user names whose current skin is used. Every skin is fetched once and shared",
                "with the other servers through the database. Pick accounts with plain skins.",
                "A pool skin that is not fetched yet shows as the default skin, never as the real one."));
        comments.put("skins.refresh-hours", List.of(
                "Pool skins older than this are fetched again."));
        comments.put("fake-rank", List.of(
                "The rank nicked players appear to have in chat, tab list, name tag and sidebar.",
                "Their real permissions stay untouched."));
        comments.put("fake-rank.group", List.of(
                "LuckPerms group whose prefix, weight and name-color meta the fake rank copies."));
        comments.put("fake-rank.prefix", List.of(
                "Overrides the prefix. Empty: the prefix of the group, without LuckPerms rank.default-prefix.",
                "If a LuckPerms group shows the same text, nicked players sort and colour like that group."));
        comments.put("fake-rank.name-color", List.of(
                "Overrides the name colour, for example gray. Empty: the name-color meta of the group, else gray."));
        comments.put("fake-rank.weight", List.of(
                "Tab list sort weight. -1: the weight of the group above, or of the group whose prefix matches",
                "fake-rank.prefix, so nicked players stand between the real members of the rank they show."));
        comments.put("fake-rank.perks", List.of(
                "Cosmetic TORVAREN perks nicked players keep, for example torvaren.chat.format.",
                "With LuckPerms the perks of the group above count as well."));
        comments.put("fake-rank.luckperms-disguise", List.of(
                "Adds a temporary LuckPerms prefix and name-color meta that is never saved, so TAB and chat",
                "plugins that read LuckPerms show the fake rank as well.",
                "TAB sorts by the real LuckPerms group. Set its sorting-types to",
                "PLACEHOLDER_HIGH_TO_LOW:%torvaren_rank_weight% so nicked players sort by the fake rank."));
        comments.put("fake-rank.luckperms-priority", List.of(
                "Priority of that prefix. It has to be higher than the priority of every real prefix."));
        return Map.copyOf(comments);
    }

    /**
     * Where nick names come from.
     */
    public record Names(boolean generator, List<String> list, List<String> blocked, int claimExpiryDays) {

        public Names {
            // The lists are copied, so the record cannot be changed through the lists passed in.
            list = List.copyOf(list);
            blocked = List.copyOf(blocked);
        }

        public long claimExpiryMillis() {
            // The cast to long comes before the multiplication. With the default 30 days the
            // result is 2,592,000,000 ms, which is more than int can hold (2,147,483,647).
            return (long) claimExpiryDays * 24 * 60 * 60 * 1000;
        }
    }

    public record Skins(SkinMode mode, List<String> pool, int refreshHours) {

        public Skins {
            pool = List.copyOf(pool);
        }

        public long refreshMillis() {
            // The default 72 hours gives 259,200,000 ms. The long cast keeps large hour values
            // from overflowing int.
            return (long) refreshHours * 60 * 60 * 1000;
        }
    }

    public record FakeRank(String group, String prefix, String nameColor, int weight,
                           List<String> perks, boolean luckPermsDisguise, int luckPermsPriority) {

        public FakeRank {
            perks = List.copyOf(perks);
        }
    }

    /** Which skin a nicked player shows. */
    public enum SkinMode {
        /** One random user name from the pool, its skin is shown. */
        POOL("pool"),
        /** The player keeps his own skin under his nick. */
        OWN("own"),
        /** Always the default skin, Steve or Alex. */
        DEFAULT("default");

        private final String key;

        SkinMode(String key) {
            this.key = key;
        }

        public String key() {
            return key;
        }

        static SkinMode parse(String value) {
            // The key lookup shared with NickPolicy is used, and no match becomes null, which read
            // turns into POOL with a problem.
            return NickPolicy.parseKey(values(), value, SkinMode::key).orElse(null);
        }
    }
}
