// Stand-in for Paper's com.destroystokyo.paper.profile.PlayerProfile: a game profile with its properties.
package com.destroystokyo.paper.profile;

import java.util.Set;
import java.util.UUID;

public interface PlayerProfile {
    String getName();
    UUID getId();
    Set<ProfileProperty> getProperties();
    boolean isComplete();
    boolean complete(boolean textures);

    default boolean complete() { return complete(true); }
}
