package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in of the Google sign-in service. It grants no Fit permission; the consent screen is an
 * Intent that nothing here answers, so a run or test delivers its activity result.
 */
public final class a_2 {

    /** The consent screen's action. */
    public static final String ACTION_CONSENT = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private a_2() {
    }

    /** The account for the Fit options. */
    public static GoogleSignInAccount a(Context context, c.b.a.c.h.d_2 options) {
        return new GoogleSignInAccount();
    }

    /** Whether the account holds the options' permissions: never, in the stand-in. */
    public static boolean e(GoogleSignInAccount account, c.b.a.c.h.d_2 options) {
        return false;
    }

    /** Starts the consent screen for result. */
    public static void g(Activity activity, int requestCode, GoogleSignInAccount account,
                         c.b.a.c.h.d_2 options) {
        activity.startActivityForResult(new Intent(ACTION_CONSENT), requestCode);
    }

    /** The sign-in client. */
    public static b_2 b(Activity activity, GoogleSignInOptions options) {
        return new b_2();
    }
}
