/*
 * Base for the app's screen tests. Before each test it makes AsyncTask run inline, takes the
 * application Context and empties the FileProvider cache. Subclasses open a screen with start()
 * and drive its WebView through the shadowed client objects. They then read back loaded URLs,
 * evaluated scripts, dialogs and started intents. Anything that posts to the paused main looper
 * must be followed by idle() before results are checked.
 */
package jp.or.dalnedor.mnote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Shared set-up of the app's tests: background tasks run at once (their results still wait for
 * idle()), and helpers to drive the screens as the host does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Root of the site URLs that subclasses pass to the screens.
     */
    protected static final String SITE = "https://www.mnote-app.example";

    protected Context app;

    @Before
    public void setUpApp() throws Exception {
        // Background work runs on the calling thread, while onPostExecute still waits on the
        // paused main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the roots it read in a static cache; each test has new folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so access is lifted before the static map is read with get(null).
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    protected SharedPreferences prefs() {
        // The preferences file in which subclasses seed and check the app's keys.
        return app.getSharedPreferences("shared.pref", Context.MODE_PRIVATE);
    }

    protected static void idle() {
        // Runs the tasks already queued on the paused main looper, such as posted AsyncTask
        // results and dialog dismissals.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("deprecation")
    protected void offline() {
        // With no active network, code that checks connectivity sees no connection; the
        // suppression covers the deprecated NetworkInfo API.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    protected <T extends Activity> ActivityController<T> start(Class<T> screen, String url) {
        Intent intent = new Intent(app, screen);
        // A null url starts the screen without the extra, as the barcode tests do.
        if (url != null) {
            intent.putExtra("INTENT_KEY_URL", url);
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Drains the work posted during create, start and resume, so the screen has settled before
        // it is returned.
        idle();
        return controller;
    }

    protected static WebView webView(Activity activity, int id) {
        return activity.findViewById(id);
    }

    protected static String loaded(Activity activity, int id) {
        return shadowOf(webView(activity, id)).getLastLoadedUrl();
    }

    protected static WebViewClient client(Activity activity, int id) {
        return shadowOf(webView(activity, id)).getWebViewClient();
    }

    protected static String lastJs(Activity activity, int id) {
        return shadowOf(webView(activity, id)).getLastEvaluatedJavascript();
    }

    /** The message of the dialog on screen, or null when none shows. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        // An empty string marks a showing dialog that has no standard message view.
        return message == null ? "" : message.getText().toString();
    }

    /** Clicks a button of the dialog on screen. */
    protected static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Lets the work the button posts, such as dismissing the dialog, run before the caller
        // checks.
        idle();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
