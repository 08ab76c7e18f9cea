package jp.or.dalnedor.mnote.common.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

import jp.or.dalnedor.mnote.AppTest;

public class SplashActivityTest extends AppTest {

    /**
     * Runs the splash through setup with the given intent and asserts that it finished. It then
     * returns the intent the splash started, which every test inspects.
     */
    private Intent launch(Intent intent) {
        intent.setClass(app, SplashActivity.class);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertTrue(splash.isFinishing());
        return nextStarted(splash);
    }

    private Intent deepLink(String query) {
        return launch(new Intent(Intent.ACTION_VIEW, Uri.parse("mnote://open?" + query)));
    }

    @Test
    public void launchSavesTokenRestoresCookiesAndOpensStartup() {
        // Saved cookies are one string of name=value pairs. Both pairs must come back on the site
        // host after launch.
        prefs().edit().putString("cookie", "session=abc; lang=ja").apply();

        Intent next = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        assertEquals(StartupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs().getString("TOKEN", null));
        String cookies = CookieManager.getInstance().getCookie("www.mnote-app.example");
        assertTrue(cookies, cookies.contains("session=abc") && cookies.contains("lang=ja"));
    }

    @Test
    public void shareLinkOpensSharePage() {
        Intent next = deepLink("action=share");

        assertEquals(ContentsBaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SITE + "/share/id.php", next.getStringExtra("INTENT_KEY_URL"));
    }

    @Test
    public void uploadLinkOpensPageChosenByHealthId() {
        // health_id=health picks the health upload page. child_id and pregnancy_id are carried
        // into its query in that order.
        Intent next = deepLink("action=upload&child_id=7&pregnancy_id=3&health_id=health");

        assertEquals(ContentsBaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SITE + "/health/upload.php?child_id=7&pregnancy_id=3",
                next.getStringExtra("INTENT_KEY_URL"));
    }

    @Test
    public void uploadLinkWithUnknownHealthIdOpensSiteRoot() {
        Intent next = deepLink("action=upload&child_id=7&pregnancy_id=3&health_id=none");

        assertEquals(SITE + "/", next.getStringExtra("INTENT_KEY_URL"));
    }

    @Test
    public void uploadLinkMissingAnIdFallsBackToStartup() {
        // Leaving out pregnancy_id sends the link to the startup screen rather than the contents
        // screen.
        Intent next = deepLink("action=upload&child_id=7&health_id=health");

        assertEquals(StartupActivity.class.getName(), next.getComponent().getClassName());
    }
}
