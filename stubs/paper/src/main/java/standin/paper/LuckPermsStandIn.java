// Stand-in for the LuckPerms plug-in: the LuckPerms API (proxies) over the groups and users of luckperms.yml.
package standin.paper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.*;
import java.util.stream.Stream;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.ProviderAccess;
import net.luckperms.api.cacheddata.*;
import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.data.DataType;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.types.*;
import net.luckperms.api.platform.PlayerAdapter;
import net.luckperms.api.query.QueryOptions;
import net.luckperms.api.query.QueryOptionsRegistry;
import net.luckperms.api.query.dataorder.DataTypeFilterFunction;
import net.luckperms.api.util.Tristate;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import org.spongepowered.configurate.ConfigurationNode;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

public final class LuckPermsStandIn extends JavaPlugin {
    /** A group as luckperms.yml gives it. */
    record Rank(String name, int weight, String prefix, String suffix, String displayName, Map<String, String> meta, List<String> permissions) {
    }

    private final Map<String, Rank> ranks = new LinkedHashMap<>();
    private final Map<String, Group> groups = new ConcurrentHashMap<>();
    private final Map<UUID, List<String>> parents = new ConcurrentHashMap<>();
    private final Map<UUID, String> primary = new ConcurrentHashMap<>();
    private final Map<UUID, List<Node>> transients = new ConcurrentHashMap<>();
    private final QueryOptions queryOptions = options(Map.of());

    @Override
    public void onEnable() {
        read();
        // Both getUser forms return a user for anyone the server can resolve, and saveUser stores
        // nothing; in LuckPerms, getUser gives null for a user that is not loaded, and saveUser
        // writes the user to storage.
        UserManager users = proxy(UserManager.class, new Answers().on("getUser", a -> a[0] instanceof UUID id ? user(id) : user(getServer().getOfflinePlayer((String) a[0]).getUniqueId())).on("loadUser", a -> CompletableFuture.completedFuture(user((UUID) a[0]))).on("saveUser", a -> CompletableFuture.completedFuture(null)).on("isLoaded", a -> true).on("getLoadedUsers", a -> new HashSet<>(getServer().getOnlinePlayers().stream().map(p -> user(p.getUniqueId())).toList())));
        GroupManager groupManager = proxy(GroupManager.class, new Answers().on("getGroup", a -> group((String) a[0])).on("getLoadedGroups", a -> new LinkedHashSet<>(ranks.keySet().stream().map(this::group).toList())).on("loadGroup", a -> CompletableFuture.completedFuture(Optional.ofNullable(group((String) a[0])))).on("isLoaded", a -> ranks.containsKey(a[0])));
        NodeBuilderRegistry builders = proxy(NodeBuilderRegistry.class, new Answers().on("forInheritance", a -> inheritanceBuilder())
                .on("forPrefix", a -> builder(PrefixNode.Builder.class, PrefixNode.class, Map.of()))
                .on("forMeta", a -> builder(MetaNode.Builder.class, MetaNode.class, Map.of())));
        QueryOptionsRegistry options = proxy(QueryOptionsRegistry.class, new Answers().on("defaultContextualOptions", a -> queryOptions).on("defaultNonContextualOptions", a -> queryOptions));
        PlayerAdapter<?> adapter = proxy(PlayerAdapter.class, new Answers().on("getUser", a -> user(((Player) a[0]).getUniqueId())).on("getQueryOptions", a -> queryOptions));
        LuckPerms api = proxy(LuckPerms.class, new Answers().on("getUserManager", a -> users).on("getGroupManager", a -> groupManager).on("getNodeBuilderRegistry", a -> builders).on("getQueryOptionsRegistry", a -> options).on("getPlayerAdapter", a -> adapter).on("getServerName", a -> "global"));
        ProviderAccess.register(api);
        getServer().getServicesManager().register(LuckPerms.class, api, this, ServicePriority.Normal);
    }

    @Override
    public void onDisable() { ProviderAccess.unregister(); }

    private void read() {
        ConfigurationNode root;
        try {
            root = YamlConfigurationLoader.builder().path(getDataFolder().toPath().resolve("luckperms.yml")).build().load();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (root.node("groups").virtual()) ranks.put("default", new Rank("default", 0, null, null, null, Map.of(), List.of()));
        root.node("groups").childrenMap().forEach((key, node) -> {
            Map<String, String> meta = new LinkedHashMap<>();
            node.node("meta").childrenMap().forEach((k, v) -> meta.put(k.toString(), v.getString()));
            ranks.put(key.toString(), new Rank(key.toString(), node.node("weight").getInt(0), node.node("prefix").getString(),
                    node.node("suffix").getString(), node.node("display-name").getString(), meta, strings(node.node("permissions"))));
        });
        root.node("users").childrenMap().forEach((key, node) -> {
            String who = key.toString();
            UUID id = who.length() == 36 ? UUID.fromString(who) : UUID.nameUUIDFromBytes(("OfflinePlayer:" + who).getBytes(StandardCharsets.UTF_8));
            parents.put(id, new ArrayList<>(strings(node.isMap() ? node.node("groups") : node)));
        });
    }

    private static List<String> strings(ConfigurationNode node) {
        return node.isList() ? node.childrenList().stream().map(ConfigurationNode::getString).toList()
                : node.virtual() ? List.of() : List.of(node.getString());
    }

    // ---- the model ----

    private List<String> parentsOf(UUID id) { return parents.computeIfAbsent(id, key -> new ArrayList<>(ranks.containsKey("default") ? List.of("default") : List.of())); }

    /** The user's groups, heaviest first: their prefix, suffix and meta win. */
    private List<Rank> ranksOf(UUID id) {
        return parentsOf(id).stream().map(ranks::get).filter(Objects::nonNull).sorted(Comparator.comparingInt(r -> -r.weight())).toList();
    }

    private String primaryOf(UUID id) {
        String chosen = primary.get(id);
        return chosen != null ? chosen : ranksOf(id).stream().findFirst().map(Rank::name).orElse("default");
    }

    private Group group(String name) {
        Rank rank = name == null ? null : ranks.get(name.toLowerCase(Locale.ROOT));
        // A group here always reports an empty node list, whereas in LuckPerms getNodes lists the
        // group's own permission, prefix, meta and inheritance nodes.
        return rank == null ? null : groups.computeIfAbsent(rank.name(), key -> proxy(Group.class, new Answers().on("getName", a -> rank.name()).on("getDisplayName", a -> rank.displayName()).on("getFriendlyName", a -> rank.displayName() != null ? rank.displayName() : rank.name()).on("getWeight", a -> OptionalInt.of(rank.weight())).on("getCachedData", a -> cached(() -> List.of(rank), rank::name, List.of())).on("getNodes", a -> List.of())));
    }

    private User user(UUID id) {
        OfflinePlayer player = getServer().getOfflinePlayer(id);
        NodeMap data = proxy(NodeMap.class, new Answers().on("add", a -> change(id, (Node) a[0], true)).on("remove", a -> change(id, (Node) a[0], false)).on("clear", a -> {
                    @SuppressWarnings("unchecked")
                    Predicate<Node> which = a.length == 0 ? node -> true : (Predicate<Node>) a[0];
                    parentsOf(id).removeIf(name -> which.test(inheritance(name)));
                    return null;
                }).on("toCollection", a -> nodes(id)));
        List<Node> temporary = transients.computeIfAbsent(id, key -> new Vector<>());
        NodeMap transientData = proxy(NodeMap.class, new Answers().on("add", a -> temporary.add((Node) a[0]) ? DataMutateResult.SUCCESS : DataMutateResult.FAIL)
                .on("remove", a -> temporary.remove(a[0]) ? DataMutateResult.SUCCESS : DataMutateResult.FAIL_LACKS));
        return proxy(User.class, new Answers().on("getUniqueId", a -> id).on("getUsername", a -> player.getName()).on("getFriendlyName", a -> player.getName()).on("getPrimaryGroup", a -> primaryOf(id)).on("setPrimaryGroup", a -> {
                    primary.put(id, (String) a[0]);
                    return DataMutateResult.SUCCESS;
                }).on("getCachedData", a -> cached(() -> ranksOf(id), () -> primaryOf(id), temporary)).on("getInheritedGroups", a -> ranksOf(id).stream().map(r -> group(r.name())).toList()).on("getNodes", a -> a.length == 0 ? nodes(id) : nodes(id).stream().filter(((net.luckperms.api.node.NodeType<?>) a[0])::matches).toList()).on("data", a -> data)
                .on("transientData", a -> transientData).on("getQueryOptions", a -> queryOptions));
    }

    private List<Node> nodes(UUID id) { return parentsOf(id).stream().<Node>map(this::inheritance).toList(); }

    private DataMutateResult change(UUID id, Node node, boolean add) {
        // Only inheritance nodes can be added or removed here, and any other node type gives FAIL;
        // LuckPerms also stores permission, prefix, meta and other node types on a user.
        if (!(node instanceof InheritanceNode inheritance)) return DataMutateResult.FAIL;
        List<String> list = parentsOf(id);
        String name = inheritance.getGroupName().toLowerCase(Locale.ROOT);
        if (add == list.contains(name)) return add ? DataMutateResult.FAIL_ALREADY_HAS : DataMutateResult.FAIL_LACKS;
        if (add) list.add(name);
        else list.remove(name);
        return DataMutateResult.SUCCESS;
    }

    /** Transient meta, and a prefix by its priority against group weights, unless the query options filter them out. */
    private CachedDataManager cached(Supplier<List<Rank>> of, Supplier<String> primaryGroup, List<Node> temporary) {
        // Only exact permission strings listed on the user's groups count, and the answer is never
        // FALSE; LuckPerms also resolves wildcard nodes and negated nodes, and negated ones give
        // FALSE.
        CachedPermissionData permissions = proxy(CachedPermissionData.class, new Answers().on("checkPermission", a -> of.get().stream().anyMatch(r -> r.permissions().contains(a[0])) ? Tristate.TRUE : Tristate.UNDEFINED));
        return proxy(CachedDataManager.class, new Answers().on("getPermissionData", a -> permissions).on("getMetaData", options -> {
            Stream<Rank> own = options.length == 0 || ((QueryOptions) options[0]).option(DataTypeFilterFunction.KEY).map(f -> f.getTypeFilter(null).test(DataType.TRANSIENT)).orElse(true)
                    ? temporary.stream().map(n -> new Rank("", n instanceof PrefixNode p ? p.getPriority() : Integer.MAX_VALUE, n instanceof PrefixNode p ? p.getMetaValue() : null, null, null, n instanceof MetaNode m ? Map.of(m.getMetaKey(), m.getMetaValue()) : Map.of(), List.of())) : Stream.empty();
            List<Rank> ranks = Stream.concat(own, of.get().stream()).sorted(Comparator.comparingInt(r -> -r.weight())).toList();
            Function<Function<Rank, String>, String> first = value -> ranks.stream().map(value).filter(Objects::nonNull).findFirst().orElse(null);
            return proxy(CachedMetaData.class, new Answers().on("getPrefix", a -> first.apply(Rank::prefix)).on("getSuffix", a -> first.apply(Rank::suffix)).on("getMetaValue", a -> first.apply(r -> r.meta().get((String) a[0]))).on("getPrimaryGroup", a -> primaryGroup.get()));
        }));
    }

    private InheritanceNode inheritance(String group) {
        return proxy(InheritanceNode.class, new Answers().on("getGroupName", a -> group).on("getKey", a -> "group." + group).on("getValue", a -> true).on("hasExpiry", a -> false).on("hashCode", a -> group.hashCode()).on("equals", a -> a[0] instanceof InheritanceNode other && other.getGroupName().equals(group)));
    }

    private InheritanceNode.Builder inheritanceBuilder() {
        String[] group = new String[1];
        Object[] self = new Object[1];
        self[0] = proxy(InheritanceNode.Builder.class, new Answers().on("group", a -> {
                    group[0] = a[0] instanceof Group g ? g.getName() : (String) a[0];
                    return self[0];
                }).on("value", a -> self[0]).on("build", a -> inheritance(group[0])));
        return (InheritanceNode.Builder) self[0];
    }

    private QueryOptions options(Map<?, ?> values) {
        return proxy(QueryOptions.class, new Answers().on("option", a -> Optional.ofNullable(values.get(a[0]))).on("toBuilder", a -> builder(QueryOptions.Builder.class, null, values)));
    }

    /** A builder keeping what its setters get, for query options or for a prefix or meta node. */
    private <B> B builder(Class<B> type, Class<?> node, Map<?, ?> from) {
        Map<Object, Object> kept = new HashMap<>(from);
        Object[] self = new Object[1];
        self[0] = proxy(type, new HashMap<>() {
            @Override
            public Function<Object[], Object> get(Object member) {
                return member.equals("build") ? a -> node == null ? options(Map.copyOf(kept))
                        : proxy(node, new Answers().on("getPriority", b -> kept.get("priority")).on("getMetaKey", b -> kept.get("key")).on("getMetaValue", b -> kept.getOrDefault("value", kept.get("prefix")))) : a -> {
                    kept.put(a.length > 1 ? a[0] : member, a[a.length - 1]);
                    return self[0];
                };
            }
        });
        return type.cast(self[0]);
    }

    /** Answers by member name, whatever the arguments. */
    private static final class Answers extends HashMap<String, Function<Object[], Object>> {
        Answers on(String member, Function<Object[], Object> answer) {
            put(member, answer);
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Map<String, Function<Object[], Object>> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            Object[] a = args == null ? new Object[0] : args;
            Function<Object[], Object> answer = answers.get(method.getName());
            if (answer != null) return answer.apply(a);
            return switch (method.getName()) {
                case "equals" -> self == a[0];
                case "hashCode" -> System.identityHashCode(self);
                case "toString" -> "LuckPerms stand-in " + type.getSimpleName();
                default -> {
                    if (method.isDefault()) yield InvocationHandler.invokeDefault(self, method, args);
                    // Any API member without an answer throws UnsupportedOperationException here,
                    // where the real LuckPerms implementation carries it out.
                    throw new UnsupportedOperationException("the LuckPerms stand-in has no " + type.getSimpleName() + "." + method.getName());
                }
            };
        });
    }
}
