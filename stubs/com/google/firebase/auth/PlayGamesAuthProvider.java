package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's Play Games provider (not served here).
 */
public class PlayGamesAuthProvider {
    public static AuthCredential getCredential(String serverAuthCode) {
        return new AuthCredential(serverAuthCode);
    }
}
