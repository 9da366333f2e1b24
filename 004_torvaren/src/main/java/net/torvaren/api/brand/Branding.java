/*
 * The network's name, colours and message prefixes as config.yml's branding section sets them.
 * Prefixes may use legacy codes, MiniMessage, %brand% and the <brand_primary>/<brand_accent> tags.
 */
package net.torvaren.api.brand;

/**
 * The branding of the network.
 *
 * @param name          the network name
 * @param primaryColor  hex colour #RRGGBB
 * @param accentColor   hex colour #RRGGBB
 * @param prefix        prefix of chat messages
 * @param successPrefix prefix of confirmations
 * @param errorPrefix   prefix of problem messages
 */
public record Branding(String name, String primaryColor, String accentColor, String prefix,
                       String successPrefix, String errorPrefix) {

    /** The values written into a new config.yml. */
    public static final Branding DEFAULT = new Branding("TORVAREN", "#3FA7FF", "#8A5CF6",
            "&8[<brand_primary>%brand%&8] &7",
            "&8[<brand_primary>%brand%&8] &a",
            "&8[<brand_primary>%brand%&8] &c");
}
