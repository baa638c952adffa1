package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play Games leaderboards (see Games): each player's best score per leaderboard.
 */
public class LeaderboardsClient {
    private static final Map<String, Map<String, Long>> bestScores = new HashMap<>();
    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        if (account == null) {
            return Games.notSignedIn();
        }
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboardId", leaderboardId));
    }

    public void submitScore(String leaderboardId, long score) {
        if (account != null) {
            Log.i(Games.TAG, "submitScore " + leaderboardId + " " + account.getDisplayName() + " " + score);
            // Always keeps the larger score, though a real leaderboard may be set to rank lower
            // scores higher.
            bestScores.computeIfAbsent(leaderboardId, id -> new HashMap<>()).merge(account.getDisplayName(), score, Math::max);
        }
    }

    /**
     * The best scores, highest first, ranked from 1; only all-time public scores are kept.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int span, int leaderboardCollection, int maxResults) {
        if (account == null) {
            return Games.notSignedIn();
        }
        List<LeaderboardScore> scores = new ArrayList<>();
        // Span and collection are not read, and maxResults is not held to the real range of 1 to
        // 25; a negative value makes limit throw.
        bestScores.getOrDefault(leaderboardId, new HashMap<>()).entrySet().stream()
                .sorted(Map.Entry.<String, Long>comparingByValue().reversed())
                .limit(maxResults)
                .forEach(best -> scores.add(new LeaderboardScore(best.getKey(), best.getValue(), scores.size() + 1)));
        return Tasks.forResult(new AnnotatedData<>(new LeaderboardScores(scores)));
    }

    public static class LeaderboardScores {
        private final List<LeaderboardScore> scores;

        LeaderboardScores(List<LeaderboardScore> scores) {
            this.scores = scores;
        }

        public List<LeaderboardScore> getScores() {
            return scores;
        }

        public void release() {
            scores.clear();
        }
    }
}
