// Stand-in for Paper's org.bukkit.permissions.Permission: a node with its default and children.
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

public class Permission {
    public static final PermissionDefault DEFAULT_PERMISSION = PermissionDefault.OP;
    private final String name;
    private final PermissionDefault defaultValue;
    private final Map<String, Boolean> children = new LinkedHashMap<>();

    /**
     * The description is dropped here, while Bukkit keeps it for getDescription.
     */
    public Permission(String name, String description, PermissionDefault defaultValue, Map<String, Boolean> children) {
        this.name = name;
        this.defaultValue = defaultValue == null ? DEFAULT_PERMISSION : defaultValue;
        if (children != null) this.children.putAll(children);
    }

    public String getName() { return name; }
    public PermissionDefault getDefault() { return defaultValue; }
    public Map<String, Boolean> getChildren() { return children; }
}
