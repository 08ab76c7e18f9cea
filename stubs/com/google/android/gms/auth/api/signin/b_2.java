package com.google.android.gms.auth.api.signin;

import c.b.a.c.n.i;

/**
 * Stand-in of the sign-in client.
 */
public final class b_2 {

    b_2() {
    }

    /**
     * Revokes the app's access; the stand-in holds no grant, so this always succeeds.
     */
    public i<Void> r() {
        return new i<>(null);
    }
}
