package com.google.android.gms.auth.api.signin;

/**
 * Stand-in of the sign-in options (here: the Fit options as an extension).
 */
public final class GoogleSignInOptions {

    GoogleSignInOptions() {
    }

    public static final class a_2 {

        /** Adds the Fit options. */
        public a_2 a(c.b.a.c.h.d_2 extension) {
            return this;
        }

        public GoogleSignInOptions b() {
            return new GoogleSignInOptions();
        }
    }
}
