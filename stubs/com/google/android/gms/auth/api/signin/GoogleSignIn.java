package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.fitness.FitnessOptions;

/**
 * Stand-in of the Google sign-in service. It grants no Fit permission; the consent screen is an
 * Intent that nothing here answers, so a run or test delivers its activity result.
 */
public final class GoogleSignIn {

    /** The consent screen's action. */
    public static final String ACTION_CONSENT = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private GoogleSignIn() {
    }

    /** The account for the Fit options. */
    public static GoogleSignInAccount getAccountForExtension(Context context,
                                                             FitnessOptions options) {
        return new GoogleSignInAccount();
    }

    /** Whether the account holds the options' permissions: never, in the stand-in. */
    public static boolean hasPermissions(GoogleSignInAccount account, FitnessOptions options) {
        return false;
    }

    /** Starts the consent screen for result. */
    public static void requestPermissions(Activity activity, int requestCode,
                                          GoogleSignInAccount account, FitnessOptions options) {
        activity.startActivityForResult(new Intent(ACTION_CONSENT), requestCode);
    }

    /** The sign-in client. */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
