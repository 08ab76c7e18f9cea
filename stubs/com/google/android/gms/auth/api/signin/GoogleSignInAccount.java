package com.google.android.gms.auth.api.signin;

/**
 * Stand-in of the signed-in Google account that Fit reads with.
 */
public final class GoogleSignInAccount {

    GoogleSignInAccount() {
    }
}
