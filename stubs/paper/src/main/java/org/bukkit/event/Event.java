// Stand-in for Paper's org.bukkit.event.Event; the stand-in server finds handlers by @EventHandler.
package org.bukkit.event;

public abstract class Event {
    private final boolean async;

    public Event() { this(false); }
    public Event(boolean isAsync) { this.async = isAsync; }

    public String getEventName() { return getClass().getSimpleName(); }
    public final boolean isAsynchronous() { return async; }
}
