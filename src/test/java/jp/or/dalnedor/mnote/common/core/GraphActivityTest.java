/*
 * Checks the graph screen, whose web view starts on the site's graph page and treats further graph
 * pages as navigation within the screen. Any link outside /graph/ finishes the screen with a
 * downward exit animation. Each test starts a fresh activity and drives it by calling its
 * WebViewClient callbacks directly, so the assertions see only what those callbacks change.
 */
package jp.or.dalnedor.mnote.common.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import jp.or.dalnedor.mnote.AppTest;
import jp.or.dalnedor.mnote.R;

public class GraphActivityTest extends AppTest {

    private static final int WEB = R.id.graph_web_view;

    @Test
    public void graphScreenKeepsGraphPagesAndClosesOnOtherLinks() {
        GraphActivity activity = start(GraphActivity.class, null).get();
        WebView web = webView(activity, WEB);
        WebViewClient client = client(activity, WEB);
        assertEquals(SITE + "/graph/", loaded(activity, WEB));

        // Finishing a page under /graph/ does three things: it swaps the close button for the back
        // button, copies the web view's title into the toolbar, and shows the graph guide, which
        // is read from the latest dialog.
        client.onPageFinished(web, SITE + "/graph/low-weight/index.php");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.close_btn).getVisibility());
        assertEquals(web.getTitle(), ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        TextView guide = ShadowDialog.getLatestDialog().findViewById(R.id.guide_text);
        assertEquals(activity.getString(R.string.guide_graph_text), guide.getText().toString());

        // The shadow must report history before the click, so that the back button's goBack call
        // is counted exactly once.
        shadowOf(web).setCanGoBack(true);
        activity.findViewById(R.id.back_btn).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // A detail page still under /graph/ returns false and stays in the web view. /mypage/
        // returns true and finishes the screen.
        assertFalse(client.shouldOverrideUrlLoading(web, SITE + "/graph/low-weight/detail.php"));
        assertFalse(activity.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(web, SITE + "/mypage/"));
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.activity_down, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void closeButtonClosesGraph() {
        GraphActivity activity = start(GraphActivity.class, null).get();
        activity.findViewById(R.id.close_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadErrorShowsCodeDialogThatItsButtonDismisses() {
        GraphActivity activity = start(GraphActivity.class, null).get();
        // The error callback is called directly with code -8, and the dialog message embeds that
        // code. Its positive button only dismisses the dialog, so the screen stays open.
        client(activity, WEB).onReceivedError(webView(activity, WEB), -8, "timeout", SITE + "/graph/");

        assertEquals(activity.getString(R.string.dialog_message_error_with_code, -8), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(dialogMessage());
        assertFalse(activity.isFinishing());
    }
}
