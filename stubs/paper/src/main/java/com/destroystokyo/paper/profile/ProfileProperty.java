// Stand-in for Paper's com.destroystokyo.paper.profile.ProfileProperty.
package com.destroystokyo.paper.profile;

/**
 * Null name or value is accepted; Paper's constructor rejects either.
 */
public record ProfileProperty(String getName, String getValue, String getSignature) {
    public ProfileProperty(String name, String value) { this(name, value, null); }
}
