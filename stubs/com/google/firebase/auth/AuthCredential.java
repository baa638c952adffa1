package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's credential (not served here): the Play Games server auth code.
 */
public class AuthCredential {
    final String serverAuthCode;

    AuthCredential(String serverAuthCode) {
        this.serverAuthCode = serverAuthCode;
    }
}
