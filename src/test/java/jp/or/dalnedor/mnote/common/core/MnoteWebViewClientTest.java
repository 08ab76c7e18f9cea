/*
 * Pins down how the shared web view client sorts URLs: exact, prefix or anywhere-in-URL matching
 * for each page group, and which pages count as in-app or menu pages. It also covers how the
 * signup-flow check depends on a stored child list and which page maps to which first-display
 * preference key. Setup takes the client from a started startup screen, so every classifier runs
 * with that activity as its context. The last test checks that starting a page on the skip list
 * opens no progress dialog.
 */
package jp.or.dalnedor.mnote.common.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.util.CryptoUtils;
import jp.or.dalnedor.mnote.AppTest;
import jp.or.dalnedor.mnote.R;

/**
 * The URL classifiers that the screens route by.
 */
public class MnoteWebViewClientTest extends AppTest {

    private Activity activity;
    private MnoteWebViewClient client;

    /**
     * Runs before each test, so every call gets a live activity and the client that the startup
     * screen installed on its web view. The cast holds only because that view uses
     * MnoteWebViewClient.
     */
    @Before
    public void openStartup() {
        activity = start(StartupActivity.class, null).get();
        client = (MnoteWebViewClient) client(activity, R.id.startup_web_view);
    }

    @Test
    public void accountPagesMatchExactlyButMaintenanceByPrefix() {
        assertTrue(client.isAccountUrl(activity, SITE + "/account/login.php"));
        // A query string breaks the exact match for the login page, yet any page under
        // /maintenance/ matches by prefix.
        assertFalse(client.isAccountUrl(activity, SITE + "/account/login.php?next=1"));
        assertTrue(client.isAccountUrl(activity, SITE + "/maintenance/now.html"));
        assertFalse(client.isAccountUrl(activity, SITE + "/account/other.php"));
    }

    @Test
    public void accountRelatedPagesMatchAnywhereInUrl() {
        assertTrue(client.isAccountRelatedUrl(activity, SITE + "/account/other.php"));
        // A signup path matches even when it appears only in the query. The custom scheme matches
        // only exactly, so a trailing x fails.
        assertTrue(client.isAccountRelatedUrl(activity, SITE + "/news/?from=/signup/"));
        assertTrue(client.isAccountRelatedUrl(activity, "mnote-provisional-id://"));
        assertFalse(client.isAccountRelatedUrl(activity, "mnote-provisional-id://x"));
        assertFalse(client.isAccountRelatedUrl(activity, SITE + "/news/"));
    }

    @Test
    public void inAppPagesShowBackButton() {
        assertTrue(client.isInAppUrl(activity, SITE + "/news/detail.php?id=1"));
        assertTrue(client.isInAppUrl(activity, SITE + "/record/12/"));
        assertTrue(client.isInAppUrl(activity, SITE + "/baby/edit.php"));
        // Pages on two external hosts count as in-app too. The record list page and the news top
        // do not.
        assertTrue(client.isInAppUrl(activity, "https://kanagawa.humanbridge.net/x"));
        assertTrue(client.isInAppUrl(activity, "https://shr.hcei-secure.org/a"));
        assertFalse(client.isInAppUrl(activity, SITE + "/record/12/list.php"));
        assertFalse(client.isInAppUrl(activity, SITE + "/news/"));
    }

    @Test
    public void signupFlowPagesNeedAChildExceptCongratsAndCooperation() {
        // With no stored children, the news top counts as a signup-flow page but the share page
        // does not.
        assertTrue(client.isSignupFlowUrl(activity, SITE + "/news/"));
        assertFalse(client.isSignupFlowUrl(activity, SITE + "/share/id.php"));
        // The child list is stored through CryptoUtils.encrypt under KEY_CHILDREN_LIST. One empty
        // child object is enough to flip the share page to true, while congrats and cooperation
        // stay false.
        prefs().edit().putString("KEY_CHILDREN_LIST", CryptoUtils.encrypt("{\"children\":[{}]}")).apply();
        assertTrue(client.isSignupFlowUrl(activity, SITE + "/share/id.php"));
        assertFalse(client.isSignupFlowUrl(activity, SITE + "/config/ch-regist/congrats.php"));
        assertFalse(client.isSignupFlowUrl(activity, SITE + "/cooperation/"));
    }

    @Test
    public void recordGatewaysWithOrWithoutIndex() {
        // A gateway is a section root or its index.php, with or without a query. Any other page in
        // the section is not a gateway.
        assertTrue(client.isRecordGatewayUrl(activity, SITE + "/growth/"));
        assertTrue(client.isRecordGatewayUrl(activity, SITE + "/health/index.php?child=1"));
        assertFalse(client.isRecordGatewayUrl(activity, SITE + "/growth/chart.php"));
    }

    @Test
    public void menuPages() {
        // A query is allowed on a menu page, but a deeper mypage page fails, and so does the same
        // path on another host.
        assertTrue(client.isMenuPageUrl(activity, SITE + "/mypage/?tab=1"));
        assertTrue(client.isMenuPageUrl(activity, SITE + "/growth/chart.php"));
        assertTrue(client.isMenuPageUrl(activity, SITE + "/share/id.php"));
        assertFalse(client.isMenuPageUrl(activity, SITE + "/mypage/regist.php"));
        assertFalse(client.isMenuPageUrl(activity, "https://example.org/mypage/"));
    }

    @Test
    public void firstDisplayKeys() {
        // Each section maps to its own key by path. The health report confirm page yields null
        // although it sits under /health/, and the news top gives null.
        assertEquals("KEY_FIRST_DISPLAY_GROWTH", client.getFirstDisplayKey(activity, SITE + "/growth/a.php"));
        assertEquals("KEY_FIRST_DISPLAY_HEALTH", client.getFirstDisplayKey(activity, SITE + "/health/"));
        assertNull(client.getFirstDisplayKey(activity, SITE + "/health/report/confirm"));
        assertEquals("KEY_FIRST_DISPLAY_RECORD", client.getFirstDisplayKey(activity, SITE + "/record/3/"));
        assertEquals("KEY_FIRST_DISPLAY_HOSPITAL_SEARCH", client.getFirstDisplayKey(activity, SITE + "/hospital/search.php"));
        assertEquals("KEY_FIRST_DISPLAY_MUNICIPALITY_ADD", client.getFirstDisplayKey(activity, SITE + "/municipality/add.php"));
        assertNull(client.getFirstDisplayKey(activity, SITE + "/news/"));
    }

    @Test
    public void progressDialogSkippedOnListedPages() {
        // The reset drops any dialog left from startup, so getLatestDialog reflects only the two
        // calls below.
        ShadowDialog.reset();
        // A growth index with a query is on the skip list, so no dialog opens. The news top is not
        // on it, so a progress dialog shows.
        client.onPageStarted(activity.findViewById(R.id.startup_web_view), SITE + "/growth/index.php?x=1", null);
        assertNull(ShadowDialog.getLatestDialog());

        client.onPageStarted(activity.findViewById(R.id.startup_web_view), SITE + "/news/", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
