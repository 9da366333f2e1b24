// Stand-in for Paper's org.bukkit.permissions.PermissionDefault.
package org.bukkit.permissions;

public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    public boolean getValue(boolean op) {
        return this == TRUE || this == OP && op || this == NOT_OP && !op;
    }

    /**
     * Unlike Bukkit, admin and isoperator spellings give null here.
     */
    public static PermissionDefault getByName(String name) {
        return switch (name.toLowerCase().replaceAll("[^a-z!]", "")) {
            case "true" -> TRUE;
            case "false" -> FALSE;
            case "op", "isop", "operator" -> OP;
            case "!op", "notop", "!operator" -> NOT_OP;
            default -> null;
        };
    }
}
