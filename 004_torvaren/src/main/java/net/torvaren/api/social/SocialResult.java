/*
 * Lists every outcome of a friend or party action; SUCCESS is the only one that success() accepts.
 * id() turns each constant into a lower-case, dash-separated string, and byId maps such a string
 * back. A result can thus travel as text and be read again.
 */
package net.torvaren.api.social;

import java.util.Locale;
import java.util.Optional;

/**
 * The outcome of one social action among players.
 */
public enum SocialResult {

    SUCCESS,

    /** The friend or party cannot be found. */
    NOT_FOUND,
    /** The action targets oneself. */
    SELF,
    /** The action needed a party and there is none. */
    NOT_IN_PARTY,
    /** The actor is not allowed to do this. */
    NOT_ALLOWED,
    /** The target is not in the party. */
    NOT_MEMBER,

    /** Already a member. */
    ALREADY_MEMBER,
    /** The actor is already in a party. */
    ALREADY_IN_PARTY,
    /** The target is already in a party. */
    TARGET_IN_PARTY,
    /** An invitation has already been issued. */
    ALREADY_INVITED,
    /** No invitation is pending. */
    NO_INVITE,
    /** The party is closed. */
    CLOSED,
    /** The party is full. */
    FULL,
    /** The target is not accepting. */
    NOT_ACCEPTING,
    /** The member already holds that role. */
    ALREADY_ROLE,
    /** Nothing changed. */
    UNCHANGED,
    /** The two are already friends. */
    ALREADY_FRIENDS,
    /** A request has already been sent. */
    ALREADY_SENT,
    /** The two are not friends. */
    NOT_FRIENDS,
    /** A limit is reached. */
    LIMIT_REACHED,
    /** The target's limit is reached. */
    TARGET_FULL,
    /** The action is on cooldown. */
    COOLDOWN,

    /** The system is disabled. */
    DISABLED,
    /** The request could not be answered. */
    UNAVAILABLE,
    /** The action failed. */
    FAILED;

    /**
     * @return whether the action succeeded
     */
    public boolean success() {
        return this == SUCCESS;
    }

    /**
     * The lower-case id, with dashes in place of underscores.
     *
     * @return the id, for example {@code already-sent}
     */
    public String id() {
        // Locale.ROOT keeps the lower-casing independent of the server's default locale.
        // ALREADY_SENT becomes already-sent and NOT_IN_PARTY becomes not-in-party. Renaming a
        // constant changes its id, so text stored under the old id no longer resolves.
        return name().toLowerCase(Locale.ROOT).replace('_', '-');
    }

    /**
     * Resolve an id.
     *
     * @param id the id
     * @return the result, if known
     */
    public static Optional<SocialResult> byId(String id) {
        // A null id returns empty before the scan; the equals comparison would only have returned
        // false for it anyway.
        if (id == null) {
            return Optional.empty();
        }
        // A linear scan over values() that recomputes each id. Matching is exact, so already_sent
        // or ALREADY-SENT gives empty.
        for (var result : values()) {
            if (result.id().equals(id)) {
                return Optional.of(result);
            }
        }
        return Optional.empty();
    }
}
