/*
 * The rank nicked players appear to have, resolved each time it is provided: nick.yml's fake-rank
 * overrides, else the LuckPerms group's prefix, weight, name-color and chat-color meta, else plain
 * defaults. With a prefix override and weight -1 the weight is the one of the group showing that
 * prefix. Perks are the listed ones plus the group's permissions.
 */
package net.torvaren.core.nick;

import com.google.inject.Inject;

import java.util.Optional;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.model.group.Group;
import net.torvaren.core.TorvarenCorePlugin;
import net.torvaren.shared.text.TextFormatter;

import org.bukkit.entity.Player;

/**
 * Has no scope annotation. Through the Provider that NickManager holds, each get() therefore
 * builds a fresh instance with the current LuckPerms data.
 */
public final class FakeRankFormat {

    private final NickSettings.FakeRank rank;
    private final Group group;
    private final Component prefix;
    private final String prefixText;
    private final int weight;
    private final NamedTextColor nameColor;
    private final TextColor chatColor;

    @Inject
    public FakeRankFormat(TorvarenCorePlugin plugin, NickSettings settings, TextFormatter formatter) {
        rank = settings.fakeRank();
        // LuckPermsProvider.get is only called when the LuckPerms plugin is loaded. Without it
        // group and meta stay empty and every value falls back to nick.yml or the defaults.
        LuckPerms luckPerms = plugin.getServer().getPluginManager().getPlugin("LuckPerms") != null
                ? LuckPermsProvider.get() : null;
        group = luckPerms == null ? null : luckPerms.getGroupManager().getGroup(rank.group());
        Optional<CachedMetaData> meta = Optional.ofNullable(group).map(g -> g.getCachedData().getMetaData());
        // A non-empty prefix override wins over the group's prefix. LuckPerms may return a null
        // prefix, which the next line turns into an empty string.
        String text = rank.prefix().isEmpty() ? meta.map(CachedMetaData::getPrefix).orElse("") : rank.prefix();
        prefixText = text == null ? "" : text;
        prefix = prefixText.isEmpty() ? Component.empty() : formatter.format(text);
        // Only with a prefix override are the loaded groups searched for the first one whose
        // prefix equals the override exactly. If none matches, or LuckPerms is missing, the
        // configured group is used.
        Group weighed = luckPerms == null || rank.prefix().isEmpty() ? group
                : luckPerms.getGroupManager().getLoadedGroups().stream()
                .filter(g -> rank.prefix().equals(g.getCachedData().getMetaData().getPrefix())).findFirst().orElse(group);
        // A weight of 0 or more is taken as given. For example, with weight -1, an override "[Mod]
        // " and a loaded group with that prefix and weight 50, the weight is 50. With no group it
        // is 0.
        weight = rank.weight() >= 0 ? rank.weight() : weighed == null ? 0 : weighed.getWeight().orElse(0);
        // The name colour accepts named colours only, never hex: nick.yml first, then the group's
        // name-color meta, else gray.
        nameColor = FakeRankResolver.color(rank.nameColor())
                .or(() -> meta.flatMap(m -> FakeRankResolver.color(m.getMetaValue("name-color"))))
                .orElse(NamedTextColor.GRAY);
        // The chat colour comes only from the group's chat-color meta, as a named colour or hex,
        // else white.
        chatColor = meta.flatMap(m -> FakeRankResolver.anyColor(m.getMetaValue("chat-color"))).orElse(NamedTextColor.WHITE);
    }

    /**
     * The player is not used, so every player gets the same component.
     */
    public Component prefix(Player player) {
        return prefix;
    }

    public String prefixText() {
        return prefixText;
    }

    public int weight() {
        return weight;
    }

    public NamedTextColor nameColor() {
        return nameColor;
    }

    public TextColor chatColor() {
        return chatColor;
    }

    /**
     * A perk holds when nick.yml lists it or the group grants it. LuckPerms' asBoolean treats an
     * undefined permission as false, and with no group only the listed perks count.
     */
    public boolean hasPerk(String permission) {
        return rank.perks().contains(permission)
                || group != null && group.getCachedData().getPermissionData().checkPermission(permission).asBoolean();
    }
}
