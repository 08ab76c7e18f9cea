package c.b.a.c.f;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in of the Play services availability check: available when the Google Play services app
 * is installed.
 */
public final class e_2 {

    /** The Play services app is missing. */
    public static final int SERVICE_MISSING = 1;

    private static final e_2 INSTANCE = new e_2();

    private e_2() {
    }

    public static e_2 o() {
        return INSTANCE;
    }

    /** 0 when the Play services app is installed, else SERVICE_MISSING. */
    public int g(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }

    /** A dialog that says Play services must be installed or updated. */
    public Dialog l(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play開発者サービスをインストールまたは更新してください。")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
