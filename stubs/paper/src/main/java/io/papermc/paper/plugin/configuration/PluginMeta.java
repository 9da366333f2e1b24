// Stand-in for Paper's io.papermc.paper.plugin.configuration.PluginMeta: what plugin.yml says of a plug-in.
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {
    String getName();
    String getMainClass();
    String getVersion();

    default String getDisplayName() { return getName() + " v" + getVersion(); }
}
