package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google sign-in (the real one works through the Google Play services app, which no
 * machine here has). It keeps the signed-in account in memory. Whoever answers the sign-in screen
 * returns the player's name in the extra "name", or cancels with no name.
 */
public class GoogleSignIn {
    static final String TAG = "GoogleSignIn";
    static GoogleSignInAccount signedIn;
    // Options of the sign-in screen last opened; its answer grants their scopes.
    static GoogleSignInOptions requested;
    static final Map<String, GoogleSignInAccount> issuedCodes = new HashMap<>();

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // Kept in memory only, so a new process starts signed out; the real one remembers the last
        // account across launches.
        return signedIn;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.grantedScopes.containsAll(Arrays.asList(scopes));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra("name");
        Log.i(TAG, "sign-in screen answered " + (name == null ? "cancel" : name));
        if (name == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        signedIn = new GoogleSignInAccount(name, requested.scopes);
        return Tasks.forResult(signedIn);
    }

    /**
     * For the Firebase Auth stand-in: the account that a server auth code was issued to, once.
     */
    public static GoogleSignInAccount redeem(String serverAuthCode) {
        return issuedCodes.remove(serverAuthCode);
    }
}
