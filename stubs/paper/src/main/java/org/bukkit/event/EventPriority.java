// Stand-in for Paper's org.bukkit.event.EventPriority (called in this order).
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
