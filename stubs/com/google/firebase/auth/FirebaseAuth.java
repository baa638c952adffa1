package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Auth (not served here): a Play Games credential signs in once, when its
 * server auth code was issued by the Google sign-in stand-in, and makes that account's player the
 * current user.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        // Kept in memory only; real Firebase Auth keeps the user across restarts.
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = GoogleSignIn.redeem(credential.serverAuthCode);
        Log.i("FirebaseAuth", "signInWithCredential " + credential.serverAuthCode + (account == null ? " refused" : " as " + account.getDisplayName()));
        if (account == null) {
            return Tasks.forException(new IllegalArgumentException("server auth code not issued or already used"));
        }
        currentUser = new FirebaseUser(account.getDisplayName());
        return Tasks.forResult(new AuthResult() { });
    }
}
