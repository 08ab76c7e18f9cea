package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in of the sign-in client.
 */
public final class GoogleSignInClient {

    GoogleSignInClient() {
    }

    /**
     * Revokes the app's access; the stand-in holds no grant, so this always succeeds.
     */
    public Task<Void> revokeAccess() {
        return new Task<>(null);
    }
}
