/*
 * Publishes the friend and party services of this server in SocialApi and the services manager.
 */
package net.torvaren.core.social;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.torvaren.api.social.FriendService;
import net.torvaren.api.social.PartyService;
import net.torvaren.api.social.SocialApi;
import net.torvaren.core.TorvarenCorePlugin;

import org.bukkit.plugin.ServicePriority;

@Singleton
public final class BackendSocial {

    private final TorvarenCorePlugin plugin;
    private final BackendFriendService friends;
    /**
     * SocialClient also serves as the party service.
     */
    private final SocialClient parties;

    @Inject
    public BackendSocial(TorvarenCorePlugin plugin, BackendFriendService friends, SocialClient parties) {
        this.plugin = plugin;
        this.friends = friends;
        this.parties = parties;
    }

    /**
     * Publishes the services in SocialApi and in Bukkit's services manager at Normal priority. The
     * friend service goes under FriendService and the social client under PartyService.
     */
    public void register() {
        SocialApi.register(friends, parties);
        plugin.getServer().getServicesManager().register(FriendService.class, friends, plugin, ServicePriority.Normal);
        plugin.getServer().getServicesManager().register(PartyService.class, parties, plugin, ServicePriority.Normal);
    }
}
