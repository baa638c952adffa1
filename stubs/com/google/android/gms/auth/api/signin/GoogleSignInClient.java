package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the Google sign-in client (see GoogleSignIn).
 */
public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        GoogleSignIn.requested = options;
        Log.i(GoogleSignIn.TAG, "sign-in screen for " + options.serverClientId + " " + options.scopes);
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /**
     * Ignores this client's options, whereas the real call fails unless the signed-in account
     * already holds the scopes they ask for.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.signedIn;
        Log.i(GoogleSignIn.TAG, "silent sign-in " + (account == null ? "refused" : account.getDisplayName()));
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        GoogleSignIn.signedIn = new GoogleSignInAccount(account.getDisplayName(), account.grantedScopes);
        return Tasks.forResult(GoogleSignIn.signedIn);
    }

    public Task<Void> signOut() {
        Log.i(GoogleSignIn.TAG, "sign out");
        GoogleSignIn.signedIn = null;
        return Tasks.forResult(null);
    }
}
