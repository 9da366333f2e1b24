/*
 * Publishes the core's per-system services to other plugins once enabling is done. register()
 * reads the module switches and asks each provider for its service only when that module is on. It
 * hands each instance to the server's ServicesManager at Normal priority, and also to the matching
 * static Api holder where one exists. Level, vanish and staff mode go to both places; sidebar,
 * tablist and chat go only to the ServicesManager; menus and menu style always go there.
 * unregister() is static and resets only the three static holders, so the ServicesManager side has
 * to be cleared separately by the owning plugin.
 */
package net.torvaren.core;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import net.torvaren.api.level.LevelApi;
import net.torvaren.api.level.LevelService;
import net.torvaren.api.staff.StaffModeApi;
import net.torvaren.api.staff.StaffModeService;
import net.torvaren.api.vanish.VanishApi;
import net.torvaren.api.vanish.VanishService;
import net.torvaren.core.api.ChatService;
import net.torvaren.core.api.SidebarService;
import net.torvaren.core.api.TablistService;
import net.torvaren.core.chat.ChatDecorations;
import net.torvaren.core.gui.MenuService;
import net.torvaren.core.gui.MenuStyle;
import net.torvaren.core.level.PaperLevels;
import net.torvaren.core.scoreboard.SidebarManager;
import net.torvaren.core.staff.PaperStaffModeService;
import net.torvaren.core.tablist.TablistManager;
import net.torvaren.core.vanish.PaperVanishService;

import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

/** Registers the per-system Paper services, so the same APIs Java plugins get are
 *  reachable through the ServicesManager. */
@Singleton
public final class PaperApis {

    private final TorvarenCorePlugin plugin;
    private final ModuleState modules;
    private final PaperLevels levels;
    /**
     * These services are held as providers rather than instances, so register() never requests a
     * service whose module is off from the injector.
     */
    private final Provider<PaperVanishService> vanish;
    private final Provider<PaperStaffModeService> staffMode;
    private final Provider<SidebarManager> sidebar;
    private final Provider<TablistManager> tablist;
    private final Provider<ChatDecorations> chat;
    /**
     * Menus and style come in as plain instances because register() publishes them
     * unconditionally.
     */
    private final MenuService menus;
    private final MenuStyle menuStyle;

    @Inject
    public PaperApis(TorvarenCorePlugin plugin,
                     ModuleState modules,
                     PaperLevels levels,
                     Provider<PaperVanishService> vanish,
                     Provider<PaperStaffModeService> staffMode,
                     Provider<SidebarManager> sidebar,
                     Provider<TablistManager> tablist,
                     Provider<ChatDecorations> chat,
                     MenuService menus,
                     MenuStyle menuStyle) {
        this.plugin = plugin;
        this.modules = modules;
        this.levels = levels;
        this.vanish = vanish;
        this.staffMode = staffMode;
        this.sidebar = sidebar;
        this.tablist = tablist;
        this.chat = chat;
        this.menus = menus;
        this.menuStyle = menuStyle;
    }

    public void register() {
        ServicesManager services = plugin.getServer().getServicesManager();
        // service() returns an Optional, and nothing level-related is published when it is empty;
        // no module switch is checked for levels here.
        levels.service().ifPresent(level -> {
            LevelApi.register(level);
            services.register(LevelService.class, level, plugin, ServicePriority.Normal);
        });
        if (modules.enabled(CoreModules.VANISH)) {
            PaperVanishService vanishService = vanish.get();
            VanishApi.register(vanishService);
            services.register(VanishService.class, vanishService, plugin, ServicePriority.Normal);
        }
        if (modules.enabled(CoreModules.STAFF_MODE)) {
            PaperStaffModeService staffService = staffMode.get();
            StaffModeApi.register(staffService);
            services.register(StaffModeService.class, staffService, plugin, ServicePriority.Normal);
        }
        if (modules.enabled(CoreModules.SIDEBAR)) {
            // Sidebar, tablist and chat have no static Api holder here, so other plugins can reach
            // them only through the ServicesManager.
            services.register(SidebarService.class, sidebar.get(), plugin, ServicePriority.Normal);
        }
        if (modules.enabled(CoreModules.TABLIST)) {
            services.register(TablistService.class, tablist.get(), plugin, ServicePriority.Normal);
        }
        if (modules.enabled(CoreModules.CHAT)) {
            services.register(ChatService.class, chat.get(), plugin, ServicePriority.Normal);
        }
        // the GUI framework is always on
        services.register(MenuService.class, menus, plugin, ServicePriority.Normal);
        services.register(MenuStyle.class, menuStyle, plugin, ServicePriority.Normal);
    }

    /**
     * This is static so onDisable can call it without an instance. It leaves the ServicesManager
     * entries alone; TorvarenCorePlugin clears those with unregisterAll just before calling this.
     */
    public static void unregister() {
        LevelApi.unregister();
        VanishApi.unregister();
        StaffModeApi.unregister();
    }
}
