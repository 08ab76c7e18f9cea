package jp.or.dalnedor.mnote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.or.dalnedor.mnote.common.core.SplashActivity;
import site.SiteServer;

/**
 * Starts the app as the home screen does (or with -Dlaunch.uri=&lt;deep link&gt;), with Robolectric
 * as the host and the site's stand-in server running, then starts each screen that the app asks
 * for and prints it, the URL its WebView loaded and any dialog shown.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        SiteServer server = SiteServer.start();
        try {
            String uri = System.getProperty("launch.uri", "");
            Intent intent = uri.isEmpty()
                    ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
            Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
            print(activity);
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null
                    && next.getComponent() != null) {
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                activity = Robolectric.buildActivity(screen, next).setup().get();
                print(activity);
            }
        } finally {
            server.stop();
        }
    }

    private static void print(Activity activity) throws InterruptedException {
        // The store version check runs in the background; give it time, then run its result.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finished)" : ""));
        for (int id : new int[]{R.id.startup_web_view, R.id.content_view, R.id.graph_web_view}) {
            WebView webView = activity.findViewById(id);
            if (webView != null) {
                System.out.println("  WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("  Dialog: " + (message == null ? dialog : message.getText()));
        }
    }
}
