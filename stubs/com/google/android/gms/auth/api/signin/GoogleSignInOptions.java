package com.google.android.gms.auth.api.signin;

import com.google.android.gms.fitness.FitnessOptions;

/**
 * Stand-in of the sign-in options (here: the Fit options as an extension).
 */
public final class GoogleSignInOptions {

    GoogleSignInOptions() {
    }

    public static final class Builder {

        /** Adds the Fit options. */
        public Builder addExtension(FitnessOptions extension) {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
