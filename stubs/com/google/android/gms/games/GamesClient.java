package com.google.android.gms.games;

import android.util.Log;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the Play Games client (see Games): it shows no popups.
 */
public class GamesClient {
    private final GoogleSignInAccount account;

    GamesClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Void> setViewForPopups(View popupView) {
        if (account == null) {
            return Games.notSignedIn();
        }
        // Only logs; the real one shows popups there.
        Log.i(Games.TAG, "popups for " + account.getDisplayName() + " in " + popupView);
        return Tasks.forResult(null);
    }
}
