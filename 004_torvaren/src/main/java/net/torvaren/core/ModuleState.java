/*
 * Decides once, when first provided, which core modules run. compute walks CoreModules.ALL and
 * applies three checks in order: the config flag, the required system, then conflicting plugins.
 * It stops at the first check that fails, so every stopped module has exactly one reason. Only
 * stopped modules are stored, and enabled() is their complement.
 */
package net.torvaren.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.torvaren.shared.config.CoreConfig;

/**
 * Which modules actually run, after the config flag, the systems they depend on
 * and conflict detection have been applied. Each module that does not run keeps
 * the reason why.
 */
public final class ModuleState {

    /**
     * Plugins whose presence switches a module off while conflict detection is on.
     */
    private static final Map<String, List<String>> CONFLICTS = Map.of(
            CoreModules.TABLIST, List.of("TAB"),
            CoreModules.SIDEBAR, List.of("FeatherBoard", "AnimatedScoreboard", "SimpleScore"),
            CoreModules.CHAT, List.of("EssentialsChat", "ChatControl", "ChatControlRed",
                    "VentureChat", "LPC", "DeluxeChat", "CarbonChat", "ChatManager"),
            CoreModules.NICK, List.of("EazyNick", "NickNamer", "BetterNick"),
            CoreModules.ESSENTIALS, List.of("Essentials", "CMI")
    );

    /**
     * Modules that need a particular system to be enabled.
     */
    private static final Map<String, String> REQUIRED_SYSTEMS = Map.of(
            CoreModules.ECONOMY_COMMANDS, "economy",
            CoreModules.VAULT, "economy",
            CoreModules.NETWORK_MENU, "network-status",
            CoreModules.PLAY_COMMAND, "network-status"
    );

    /**
     * Maps a module id to a human-readable reason; a module is running exactly when it is absent
     * here.
     */
    private final Map<String, String> disabled;

    private ModuleState(Map<String, String> disabled) {
        // Map.copyOf gives an unmodifiable copy, which lets disabledReasons return the field
        // without a defensive copy.
        this.disabled = Map.copyOf(disabled);
    }

    /**
     * Resolve the module set.
     *
     * @param config          the loaded configuration
     * @param pluginInstalled whether a plugin of that name is installed
     * @return the resolved state
     */
    public static ModuleState compute(CoreConfig config, Predicate<String> pluginInstalled) {
        Map<String, String> disabled = new LinkedHashMap<>();
        for (var module : CoreModules.ALL) {
            if (!config.moduleEnabled(module)) {
                disabled.put(module, "it is switched off in config.yml");
                continue;
            }

            var system = REQUIRED_SYSTEMS.get(module);
            // For example, vault switched on with the economy system off is stopped with the
            // reason "the economy system is disabled".
            if (system != null && !config.systemEnabled(system)) {
                disabled.put(module, "the " + system + " system is disabled");
                continue;
            }

            // With auto-detect off, conflicts are never looked for, and the module runs once the
            // first two checks pass.
            if (!config.autoDetectConflicts()) {
                continue;
            }
            // Modules without an entry get an empty list and pass. Only the first installed plugin
            // in list order is named: chat with both LPC and CarbonChat present reports LPC.
            CONFLICTS.getOrDefault(module, List.of()).stream()
                    .filter(pluginInstalled)
                    .findFirst()
                    .ifPresent(plugin -> disabled.put(module,
                            plugin + " is installed (set compatibility.auto-detect to false to keep it)"));
        }
        return new ModuleState(disabled);
    }

    /**
     * @param module the module id
     * @return whether it runs
     */
    public boolean enabled(String module) {
        // Any id not stored as disabled counts as running, including an id unknown to
        // CoreModules.ALL.
        return !disabled.containsKey(module);
    }

    /**
     * @return the modules that do not run and why
     */
    public Map<String, String> disabledReasons() {
        return disabled;
    }

    /**
     * @return the modules that run
     */
    public List<String> enabledModules() {
        // Follows the order of CoreModules.ALL, not that of the disabled map.
        return CoreModules.ALL.stream().filter(this::enabled).toList();
    }
}
