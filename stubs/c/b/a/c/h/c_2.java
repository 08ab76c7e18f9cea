package c.b.a.c.h;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Stand-in of the Google Fit entry point: the history and sessions clients.
 */
public final class c_2 {

    private c_2() {
    }

    public static g a(Context context, GoogleSignInAccount account) {
        return new g();
    }

    public static k b(Context context, GoogleSignInAccount account) {
        return new k();
    }
}
