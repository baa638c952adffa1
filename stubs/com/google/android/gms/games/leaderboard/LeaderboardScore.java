package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for a Play Games leaderboard score.
 */
public class LeaderboardScore {
    private final String scoreHolderDisplayName;
    private final long rawScore;
    private final long rank;

    /**
     * The real LeaderboardScore is an interface whose instances only the library makes.
     */
    public LeaderboardScore(String scoreHolderDisplayName, long rawScore, long rank) {
        this.scoreHolderDisplayName = scoreHolderDisplayName;
        this.rawScore = rawScore;
        this.rank = rank;
    }

    public String getScoreHolderDisplayName() {
        return scoreHolderDisplayName;
    }

    public long getRawScore() {
        return rawScore;
    }

    public long getRank() {
        return rank;
    }
}
