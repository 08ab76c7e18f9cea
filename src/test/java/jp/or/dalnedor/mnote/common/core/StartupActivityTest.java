/*
 * Covers the startup screen, whose web view picks what to load from the URL the screen is started
 * with. Its header and back button then follow each page-start callback. The tests also check
 * back-key handling, an offline start, handing menu pages to the contents screen and the error
 * dialog on account pages. Most tests call WebViewClient callbacks or loadUrl directly, then read
 * visibilities, the loaded URL, the latest dialog or the next started intent.
 */
package jp.or.dalnedor.mnote.common.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;

import jp.or.dalnedor.mnote.AppTest;
import jp.or.dalnedor.mnote.R;

public class StartupActivityTest extends AppTest {

    private static final int WEB = R.id.startup_web_view;

    @Test
    public void startLoadsMypageFirstThenTheGivenUrlOrHandsOver() {
        // A news URL still loads /mypage/, while a login URL is loaded as given. A URL on another
        // host is not loaded at all: the screen finishes and starts the contents screen instead.
        Activity first = start(StartupActivity.class, SITE + "/news/").get();
        assertEquals(SITE + "/mypage/", loaded(first, WEB));

        Activity again = start(StartupActivity.class, SITE + "/account/login.php").get();
        assertEquals(SITE + "/account/login.php", loaded(again, WEB));

        Activity foreign = start(StartupActivity.class, "https://example.org/").get();
        assertTrue(foreign.isFinishing());
        assertEquals(ContentsBaseActivity.class.getName(),
                nextStarted(foreign).getComponent().getClassName());
    }

    @Test
    public void accountPagesShowHeaderAndBackButton() {
        Activity activity = start(StartupActivity.class, null).get();
        WebView web = webView(activity, WEB);
        WebViewClient client = client(activity, WEB);
        View header = activity.findViewById(R.id.header_content);
        View back = activity.findViewById(R.id.back_btn);

        // Signup step pages show the header and the back button, but the signup index hides back.
        // Login keeps the header and hides back, and a page outside the account group hides the
        // header.
        client.onPageStarted(web, SITE + "/signup/step1.php", null);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(View.VISIBLE, back.getVisibility());

        client.onPageStarted(web, SITE + "/signup/index.php", null);
        assertEquals(View.GONE, back.getVisibility());

        client.onPageStarted(web, SITE + "/account/login.php", null);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(View.GONE, back.getVisibility());

        client.onPageStarted(web, SITE + "/news/", null);
        assertEquals(View.GONE, header.getVisibility());
    }

    @Test
    public void backKeyGoesBackOnUnregisteredMypageElseAsksToLeave() {
        Activity activity = start(StartupActivity.class, null).get();
        WebView web = webView(activity, WEB);

        // History must exist first. On a page under /mypage/unregistered/, back goes back one step
        // with no dialog; on the news top the same key asks whether to leave the app.
        shadowOf(web).setCanGoBack(true);
        web.loadUrl(SITE + "/mypage/unregistered/step.php");
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(dialogMessage());

        web.loadUrl(SITE + "/news/");
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.dialog_message_app_finish), dialogMessage());
    }

    @Test
    public void offlineStartShowsNetworkError() {
        offline();
        Activity activity = start(StartupActivity.class, null).get();

        assertNull(loaded(activity, WEB));
        assertEquals(activity.getString(R.string.dialog_message_network_error), dialogMessage());
    }

    @Test
    public void menuPageOpensContentsScreen() {
        Activity activity = start(StartupActivity.class, null).get();

        // Returning true means the web view does not load /growth/ itself. The screen passes that
        // URL to the contents screen under INTENT_KEY_URL and finishes.
        assertTrue(client(activity, WEB).shouldOverrideUrlLoading(webView(activity, WEB), SITE + "/growth/"));

        Intent next = nextStarted(activity);
        assertEquals(ContentsBaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SITE + "/growth/", next.getStringExtra("INTENT_KEY_URL"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadErrorOnAccountPageShowsDialogThatClosesScreen() {
        Activity activity = start(StartupActivity.class, null).get();
        WebView web = webView(activity, WEB);
        web.loadUrl(SITE + "/account/login.php");

        // Unlike the graph screen, confirming this error dialog on an account page finishes the
        // screen.
        client(activity, WEB).onReceivedError(web, -2, "lookup", SITE + "/account/login.php");

        assertEquals(activity.getString(R.string.dialog_message_error_with_code, -2), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
