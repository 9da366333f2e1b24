// Stand-in helper for the LuckPerms plug-in: LuckPermsProvider's register and unregister are package-private.
package net.luckperms.api;

public final class ProviderAccess {
    private ProviderAccess() {
    }

    public static void register(LuckPerms api) { LuckPermsProvider.register(api); }

    public static void unregister() { LuckPermsProvider.unregister(); }
}
