/*
 * Gives code outside the core one static handle on the running Guice injector. The package-private
 * register and unregister install and drop the instance, and get() throws while none is installed.
 * The sidebar, tablist and chat accessors check the ModuleState singleton first. Only then do they
 * resolve the concrete manager from the injector and return it through its service interface.
 */
package net.torvaren.core;

import com.google.inject.Injector;

import java.util.Optional;

import net.torvaren.core.api.ChatService;
import net.torvaren.core.api.SidebarService;
import net.torvaren.core.api.TablistService;
import net.torvaren.core.chat.ChatDecorations;
import net.torvaren.core.gui.MenuService;
import net.torvaren.core.gui.MenuStyle;
import net.torvaren.core.scoreboard.SidebarManager;
import net.torvaren.core.tablist.TablistManager;

/**
 * Convenience entry to the core's wiring. Module-backed services are absent
 * when their module is switched off.
 */
public final class CoreApi {

    /**
     * Volatile so that a register call from the enabling thread is seen by other threads; null
     * means the core is not enabled.
     */
    private static volatile CoreApi instance;

    private final Injector injector;

    private CoreApi(Injector injector) {
        this.injector = injector;
    }

    /**
     * The running instance.
     *
     * @return the instance
     * @throws IllegalStateException when the core is not enabled
     */
    public static CoreApi get() {
        // Read once into a local, so the null check and the return use the same value even if
        // unregister runs in between.
        var current = instance;
        if (current == null) {
            throw new IllegalStateException("TorvarenCore is not enabled");
        }
        return current;
    }

    /**
     * @return whether the core is running
     */
    public static boolean isAvailable() {
        return instance != null;
    }

    /**
     * The injector, for resolving services the core does not name here.
     *
     * @return the injector
     */
    public Injector injector() {
        return injector;
    }

    /**
     * Resolve a service.
     *
     * @param type the service type
     * @param <T>  the service type
     * @return the instance
     */
    public <T> T service(Class<T> type) {
        // Asks Guice directly, so the scope of the returned object is whatever CoreModule's
        // bindings give that type.
        return injector.getInstance(type);
    }

    /**
     * @return the sidebar service, absent when the module is switched off
     */
    public Optional<SidebarService> sidebar() {
        // The module is checked before resolution: while SIDEBAR is switched off, SidebarManager
        // is never requested from the injector.
        return enabled(CoreModules.SIDEBAR)
                ? Optional.of(service(SidebarManager.class))
                : Optional.empty();
    }

    /**
     * @return the tablist service, absent when the module is switched off
     */
    public Optional<TablistService> tablist() {
        return enabled(CoreModules.TABLIST)
                ? Optional.of(service(TablistManager.class))
                : Optional.empty();
    }

    /**
     * @return the chat service, absent when the module is switched off
     */
    public Optional<ChatService> chat() {
        return enabled(CoreModules.CHAT)
                ? Optional.of(service(ChatDecorations.class))
                : Optional.empty();
    }

    /**
     * @return the menu service
     */
    public MenuService menus() {
        return service(MenuService.class);
    }

    /**
     * The shared menu style.
     *
     * @return the style
     */
    public MenuStyle menuStyle() {
        return service(MenuStyle.class);
    }

    /**
     * ModuleState is a singleton computed once at its first injection, so this answer does not
     * follow config or plugin changes made later.
     */
    private boolean enabled(String module) {
        return service(ModuleState.class).enabled(module);
    }

    static void register(Injector injector) {
        instance = new CoreApi(injector);
    }

    static void unregister() {
        instance = null;
    }
}
