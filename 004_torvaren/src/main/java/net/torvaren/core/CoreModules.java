/*
 * Names the string ids of the core's switchable modules. These ids are shared by CoreConfig
 * lookups, ModuleState's requirement and conflict maps, and CoreApi's accessors. ALL fixes which
 * ids ModuleState.compute visits and the order in which enabledModules reports them. compute never
 * puts an id outside ALL into its disabled map, so ModuleState.enabled returns true for such an id
 * regardless of config.yml.
 */
package net.torvaren.core;

import java.util.List;

/**
 * The ids of the switchable modules.
 */
public final class CoreModules {

    /** Chat. */
    public static final String CHAT = "chat";
    /** Tab list. */
    public static final String TABLIST = "tablist";
    /** Sidebar. */
    public static final String SIDEBAR = "sidebar";
    /** Join and leave messages. */
    public static final String JOIN_MESSAGES = "join-messages";
    /** Economy commands. */
    public static final String ECONOMY_COMMANDS = "economy-commands";
    /** The network menu. */
    public static final String NETWORK_MENU = "network-menu";
    /** The play command. */
    public static final String PLAY_COMMAND = "play-command";
    /** Vanish. */
    public static final String VANISH = "vanish";
    /** Mute enforcement. */
    public static final String MUTE_ENFORCEMENT = "mute-enforcement";
    /** Network command execution. */
    public static final String NETEXEC = "netexec";
    /** The Vault integration. */
    public static final String VAULT = "vault";
    /** The PlaceholderAPI integration. */
    public static final String PLACEHOLDER_API = "placeholderapi";
    /** Level commands. */
    public static final String LEVEL_COMMANDS = "level-commands";
    /** Rank commands. */
    public static final String RANK_COMMANDS = "rank-commands";
    /** Nicks. */
    public static final String NICK = "nick";
    /** Staff mode. */
    public static final String STAFF_MODE = "staff-mode";
    /** Essentials-style commands. */
    public static final String ESSENTIALS = "essentials";

    /**
     * The modules checked by {@link ModuleState} and passed to the config loader,
     * in order.
     */
    public static final List<String> ALL = List.of(
            CHAT,
            TABLIST,
            SIDEBAR,
            JOIN_MESSAGES,
            ECONOMY_COMMANDS,
            NETWORK_MENU,
            PLAY_COMMAND,
            VANISH,
            MUTE_ENFORCEMENT,
            NETEXEC,
            VAULT,
            PLACEHOLDER_API,
            LEVEL_COMMANDS,
            RANK_COMMANDS,
            NICK,
            STAFF_MODE,
            ESSENTIALS
    );

    private CoreModules() {
        // Throws if reached, even through reflection; the class only holds constants.
        throw new AssertionError();
    }
}
