/*
 * What one viewer reads of another player: the real name and rank when the viewer may see through
 * a nick, else the shown ones.
 */
package net.torvaren.api.player;

/**
 * The display rules between a viewer and a player.
 */
public final class ViewerRules {

    private ViewerRules() {
        throw new AssertionError();
    }

    /**
     * @param target   the player
     * @param revealed whether the viewer sees the real name
     * @return the name the viewer reads
     */
    public static String displayName(NetworkPlayer target, boolean revealed) {
        return revealed ? target.realName() : target.shownName();
    }

    /**
     * @param target   the player
     * @param revealed whether the viewer sees the real name
     * @return the rank the viewer reads
     */
    public static RankDisplay rank(NetworkPlayer target, boolean revealed) {
        return revealed ? target.realRank() : target.rank();
    }
}
