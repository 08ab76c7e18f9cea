/*
 * Checks that the messaging service turns a data message into a notification whose tap opens the
 * contents screen at a URL chosen by contentType. It also checks that a refreshed token is saved
 * and appended to the web view's user agent. The receive helper clears all notifications first, so
 * the first one posted belongs to the message just sent, and reads the URL back out of that
 * notification's pending intent.
 */
package jp.or.dalnedor.mnote.common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import jp.or.dalnedor.mnote.AppTest;
import jp.or.dalnedor.mnote.R;
import jp.or.dalnedor.mnote.common.core.ContentsBaseActivity;
import jp.or.dalnedor.mnote.common.core.StartupActivity;

public class FCMReceiverServiceTest extends AppTest {

    /**
     * JUnit builds a new test instance per method, so each test gets its own service that has
     * already been through its lifecycle.
     */
    private final FCMReceiverService service = Robolectric.setupService(FCMReceiverService.class);

    /** Delivers a message of key/value pairs; returns the URL that its notification opens. */
    private String receive(String... pairs) {
        Map<String, String> data = new HashMap<>();
        // Arguments are read two at a time as key, then value; an odd count throws on the last
        // key.
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        service.onMessageReceived(new RemoteMessage(data));
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        return shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("INTENT_KEY_URL");
    }

    @Test
    public void messagePostsNotificationOpeningContentsAtItsUrl() {
        // contentType 2 with id 55 opens the news detail page for that id. The title and message
        // become the notification's title and text.
        String url = receive("contentType", "2", "id", "55", "title", "お知らせ", "message", "本文");

        Notification notification = shadowOf((NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("お知らせ", shadowOf(notification).getContentTitle().toString());
        assertEquals("本文", shadowOf(notification).getContentText().toString());
        assertEquals(ContentsBaseActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(SITE + "/news/detail.php?id=55", url);
    }

    @Test
    public void contentPathWithAndWithoutParametersAndFallbacks() {
        // Type 1 ignores the id and opens the news top. Type 3 puts child_id into the growth query
        // and leaves date empty. An unknown type, or none, opens the site root.
        assertEquals(SITE + "/news/", receive("contentType", "1", "id", "55"));
        assertEquals(SITE + "/growth/index.php?child_id=3&date=", receive("contentType", "3", "child_id", "3"));
        assertEquals(SITE + "/", receive("contentType", "99"));
        assertEquals(SITE + "/", receive("title", "no type"));
    }

    @Test
    public void newTokenIsStoredAndSentInUserAgent() {
        // The stored token is the one the instance id reports, not the string passed in. A startup
        // screen started afterward ends its user agent with deviceToken[token].
        service.onNewToken("refreshed");

        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, prefs().getString("TOKEN", null));
        StartupActivity activity = start(StartupActivity.class, null).get();
        WebView web = activity.findViewById(R.id.startup_web_view);
        assertTrue(web.getSettings().getUserAgentString().endsWith("deviceToken[" + token + "]"));
    }
}
