package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Play Games achievements (see Games): unlocks and steps per player.
 */
public class AchievementsClient {
    private static final Set<String> unlocked = new HashSet<>();
    private static final Map<String, Integer> steps = new HashMap<>();
    private final GoogleSignInAccount account;

    AchievementsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Intent> getAchievementsIntent() {
        if (account == null) {
            return Games.notSignedIn();
        }
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    public void unlock(String id) {
        if (account != null && unlocked.add(account.getDisplayName() + "/" + id)) {
            Log.i(Games.TAG, "unlocked " + id + " for " + account.getDisplayName());
        }
    }

    public void increment(String id, int numSteps) {
        if (account != null) {
            // Steps add up without bound and never unlock the achievement, whereas the real client
            // caps them at the achievement's total and unlocks it there.
            int total = steps.merge(account.getDisplayName() + "/" + id, numSteps, Integer::sum);
            Log.i(Games.TAG, "incremented " + id + " for " + account.getDisplayName() + " to " + total);
        }
    }
}
