package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's user (not served here).
 */
public class FirebaseUser {
    private final String displayName;

    FirebaseUser(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
