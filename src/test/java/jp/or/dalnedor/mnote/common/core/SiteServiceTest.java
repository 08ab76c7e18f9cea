/*
 * Exercises the background tasks that call the service, and the screens that react to them,
 * against a local site server started fresh for each test. Tests steer the server through the
 * stub.store.version system property, or stop it early so the service cannot be reached. idle()
 * lets a queued task finish and post its callback before the assertions run. Outcomes turns each
 * callback into a string, so a whole run of results compares as one list.
 */
package jp.or.dalnedor.mnote.common.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.CookieManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.async.AccountIdTask;
import app.async.AndroidVersionTask;
import app.async.HasNewVersionTask;
import app.async.ResultCallback;
import jp.or.dalnedor.mnote.AppTest;
import jp.or.dalnedor.mnote.R;
import site.SiteServer;

/**
 * The jobs that fetch from the service, against its stand-in server.
 */
public class SiteServiceTest extends AppTest {

    /**
     * Version endpoint; accountIdTaskOutcomes also uses it as a page that holds no account id.
     */
    private static final String VERSION_URL = SITE + "/app/get_appstore_version.json";

    private SiteServer server;

    @Before
    public void startServer() throws Exception {
        server = SiteServer.start();
    }

    @After
    public void stopServer() {
        // Clearing the property stops a version set by one test from leaking into the next. The
        // null check covers tests that already stopped the server themselves.
        System.clearProperty("stub.store.version");
        if (server != null) {
            server.stop();
        }
    }

    /** Records each callback as "success:value" or "failure:value". */
    private static class Outcomes<T> implements ResultCallback<T> {
        /**
         * Entries in arrival order; for example, onSuccess(true) adds "success:true".
         */
        final List<String> seen = new ArrayList<>();

        @Override
        public void onSuccess(T result) {
            seen.add("success:" + result);
        }

        @Override
        public void onFailure(T result) {
            seen.add("failure:" + result);
        }
    }

    /**
     * Splits the site's cookie string on a semicolon plus space and returns the value after
     * mnote_mpi=. Returns null if no such cookie is present.
     */
    private String pseudoIdCookie() {
        String cookies = CookieManager.getInstance().getCookie(SITE);
        for (String cookie : cookies.split("; ")) {
            if (cookie.startsWith("mnote_mpi=")) {
                return cookie.substring("mnote_mpi=".length());
            }
        }
        return null;
    }

    @Test
    public void pseudoIdSchemeSetsCookieAndLoadsPseudoLogin() {
        Activity activity = start(StartupActivity.class, null).get();

        // The custom scheme starts a pseudo id fetch. After idle, the id is held in a cookie and
        // the pseudo login page is loaded.
        client(activity, R.id.startup_web_view)
                .shouldOverrideUrlLoading(webView(activity, R.id.startup_web_view), "mnote-provisional-id://");
        idle();
        String first = pseudoIdCookie();
        assertEquals(SITE + "/account/pseudo_login.php", loaded(activity, R.id.startup_web_view));

        // A second request must give a new, non-empty id, so the cookie is replaced on each
        // request.
        client(activity, R.id.startup_web_view)
                .shouldOverrideUrlLoading(webView(activity, R.id.startup_web_view), "mnote-provisional-id://");
        idle();
        assertTrue(first != null && !first.isEmpty());
        assertNotEquals(first, pseudoIdCookie());
    }

    @Test
    public void pseudoIdFailureShowsRetryDialog() {
        // Clearing the field after stopping makes the fetch fail and keeps the @After hook from
        // stopping the server twice.
        server.stop();
        server = null;
        Activity activity = start(StartupActivity.class, null).get();

        client(activity, R.id.startup_web_view)
                .shouldOverrideUrlLoading(webView(activity, R.id.startup_web_view), "mnote-provisional-id://");
        idle();

        assertEquals(activity.getString(R.string.dialog_message_network_error), dialogMessage());
    }

    @Test
    public void newerStoreVersionShowsUpdateDialogThatOpensStore() {
        // Version 1.4.0 is reported as newer, so startup shows the update dialog. Its positive
        // button starts the market intent for this package.
        System.setProperty("stub.store.version", "1.4.0");
        Activity activity = start(StartupActivity.class, null).get();

        assertEquals(activity.getString(R.string.dialog_message_update), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent store = nextStarted(activity);
        assertEquals("market://details?id=jp.or.dalnedor.mnote", store.getDataString());
    }

    @Test
    public void versionCheckAfterPageShowsNothingForSameVersionAndUnknownErrorForNoVersion() {
        ActivityController<StartupActivity> controller = start(StartupActivity.class, null);
        StartupActivity activity = controller.get();
        assertNull(dialogMessage());

        // An empty store version makes the check run from onPageFinished end in an error dialog
        // that carries code 999.
        System.setProperty("stub.store.version", "");
        client(activity, R.id.startup_web_view).onPageFinished(webView(activity, R.id.startup_web_view), SITE + "/mypage/");
        idle();

        assertEquals(activity.getString(R.string.dialog_message_error_with_code, 999), dialogMessage());
    }

    @Test
    public void versionCheckWithoutServerShowsNothing() {
        server.stop();
        server = null;
        // With no server the version check gets no answer, so startup shows no dialog even though
        // the property names a high version.
        System.setProperty("stub.store.version", "9.0.0");

        start(StartupActivity.class, null);

        assertNull(dialogMessage());
    }

    @Test
    public void hasNewVersionTaskReportsWhetherServiceAnswers() {
        Outcomes<Boolean> outcomes = new Outcomes<>();
        // One callback collects both runs: success with true while the server answers, then
        // failure with false after it stops.
        new HasNewVersionTask(outcomes).execute();
        idle();
        server.stop();
        server = null;
        new HasNewVersionTask(outcomes).execute();
        idle();

        assertEquals(List.of("success:true", "failure:false"), outcomes.seen);
    }

    @Test
    public void versionTaskOutcomes() {
        Outcomes<Integer> outcomes = new Outcomes<>();
        // Each version is served in turn through the property. 1.3.32 gives success 200; 1.3.31
        // and 1.2.99 give success 304; the two-part, 256.0.0 and empty versions each give failure
        // 999. The missing file after the loop gives failure -1.
        for (String version : new String[]{"1.3.32", "1.3.31", "1.2.99", "1.3", "256.0.0", ""}) {
            System.setProperty("stub.store.version", version);
            new AndroidVersionTask(outcomes).execute(VERSION_URL);
            idle();
        }
        new AndroidVersionTask(outcomes).execute(SITE + "/missing.json");
        idle();

        assertEquals(List.of("success:200", "success:304", "success:304", "failure:999",
                "failure:999", "failure:999", "failure:-1"), outcomes.seen);
    }

    @Test
    public void accountIdTaskOutcomes() {
        Outcomes<String> outcomes = new Outcomes<>();
        // The version endpoint answers but holds no id, giving ERROR_NO_ID, and a missing page
        // gives ERROR_NO_ANSWER. The pseudo id endpoint succeeds with 36 hex digits and dashes,
        // and no call reports success with null.
        new AccountIdTask(outcomes).execute(VERSION_URL);
        idle();
        new AccountIdTask(outcomes).execute(SITE + "/missing.php");
        idle();
        new AccountIdTask(outcomes).execute(SITE + "/api/get_pseudo_id.php");
        idle();

        assertEquals("failure:" + AccountIdTask.ERROR_NO_ID, outcomes.seen.get(0));
        assertEquals("failure:" + AccountIdTask.ERROR_NO_ANSWER, outcomes.seen.get(1));
        assertTrue(outcomes.seen.get(2).matches("success:[0-9a-f-]{36}"));
        assertFalse(outcomes.seen.contains("success:null"));
    }
}
