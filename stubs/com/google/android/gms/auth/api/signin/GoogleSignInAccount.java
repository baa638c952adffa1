package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for a signed-in Google account: each one carries a fresh server auth code.
 */
public class GoogleSignInAccount {
    private final String displayName;
    /**
     * Set even when no server auth code was requested, unlike the real account, which then gives
     * null.
     */
    private final String serverAuthCode = UUID.randomUUID().toString();
    final Set<Scope> grantedScopes;

    GoogleSignInAccount(String displayName, Set<Scope> grantedScopes) {
        this.displayName = displayName;
        this.grantedScopes = new HashSet<>(grantedScopes);
        GoogleSignIn.issuedCodes.put(serverAuthCode, this);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
