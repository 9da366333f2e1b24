// Stand-in for Paper's org.bukkit.World: a name with time and weather.
package org.bukkit;

public interface World {
    String getName();
    long getTime();
    void setTime(long time);
    boolean hasStorm();
    void setStorm(boolean storm);
    boolean isThundering();
    void setThundering(boolean thundering);
}
