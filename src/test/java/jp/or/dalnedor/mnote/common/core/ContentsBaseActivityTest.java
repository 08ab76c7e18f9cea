/*
 * Exercises ContentsBaseActivity, a WebView screen, by calling its WebViewClient, WebChromeClient
 * and JavaScript bridges directly. It then reads back what the screen loads, evaluates, saves to
 * preferences and starts. Each test opens the screen on a URL through open(), which keeps it in
 * the activity field for the helpers. navigate() feeds a URL to shouldOverrideUrlLoading and idles
 * so that posted work has run. The tests cover routing and custom schemes, footer and header
 * state, dialogs, file and image exchange with the page, Google Fit, sharing, popups, HTTP auth
 * and restoring after the process was killed.
 */
package jp.or.dalnedor.mnote.common.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.History;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.util.AppUtils;
import app.util.CryptoUtils;
import jp.or.dalnedor.mnote.AppTest;
import jp.or.dalnedor.mnote.R;

public class ContentsBaseActivityTest extends AppTest {

    /**
     * Id of the content WebView that every helper call here targets.
     */
    private static final int WEB = R.id.content_view;

    /**
     * The screen opened last by open(); navigate() and grant() act on it, so open() must run first
     * in each test.
     */
    private ContentsBaseActivity activity;

    private ContentsBaseActivity open(String url) {
        activity = start(ContentsBaseActivity.class, url).get();
        return activity;
    }

    /**
     * True means the screen handled the URL itself, for example by starting another screen or app;
     * false means the WebView loads it.
     */
    private boolean navigate(String url) {
        boolean handled = client(activity, WEB).shouldOverrideUrlLoading(webView(activity, WEB), url);
        idle();
        return handled;
    }

    private void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Resource id the drawable was created from, so backgrounds and images can be compared with
     * R.drawable ids.
     */
    private int drawableRes(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Epoch milliseconds for a text such as "2021-03-09 10:00", parsed in the default time zone.
     */
    private static long time(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(text).getTime();
    }

    @Test
    public void loadsGivenSiteUrlElseRegistrationPage() {
        assertEquals(SITE + "/growth/", loaded(open(SITE + "/growth/"), WEB));
        // A URL on another host is not loaded; the screen loads the registration page instead.
        assertEquals(SITE + "/mypage/regist.php", loaded(open("https://example.org/growth/"), WEB));
    }

    @Test
    public void pageStartAndFinishSetFooterHeaderTitleGuideAndMargin() {
        open(SITE + "/growth/");
        WebView web = webView(activity, WEB);
        WebViewClient client = client(activity, WEB);

        // The growth page makes the growth footer tab active and leaves home plain. It shows the
        // graph header in its not-logged-in image without a back button and sets the my-page
        // title.
        client.onPageStarted(web, SITE + "/growth/index.php", null);
        client.onPageFinished(web, SITE + "/growth/");

        assertEquals(R.drawable.footer_growth_active,
                drawableRes(activity.findViewById(R.id.footer_growing_record).getBackground()));
        assertEquals(R.drawable.footer_home,
                drawableRes(activity.findViewById(R.id.footer_home).getBackground()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_graph).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.back_btn).getVisibility());
        assertEquals(R.drawable.header_graph_no_login,
                drawableRes(((ImageView) activity.findViewById(R.id.icon_graph)).getDrawable()));
        assertEquals(activity.getString(R.string.header_title_mypg),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // The finish handler sets the body's bottom margin to 56px through script; "void 0" makes
        // the script evaluate to undefined.
        assertEquals("document.body.style.marginBottom=\"56px\"; void 0", lastJs(activity, WEB));

        // The first visit shows a guide dialog; its OK button stores KEY_FIRST_DISPLAY_GROWTH as
        // false.
        View guide = ShadowDialog.getLatestDialog().findViewById(R.id.guide_text);
        assertEquals(activity.getString(R.string.guide_growth_text), ((TextView) guide).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.guide_ok_button).performClick();
        idle();
        assertFalse(prefs().getBoolean("KEY_FIRST_DISPLAY_GROWTH", true));

        // reset() forgets earlier dialogs, so a null latest dialog after another finish proves
        // that the guide is not shown twice.
        ShadowDialog.reset();
        client.onPageFinished(web, SITE + "/growth/");
        assertNull(ShadowDialog.getLatestDialog());

        // Offline, finishing the news page leaves the toolbar title empty.
        offline();
        open(SITE + "/news/");
        client(activity, WEB).onPageFinished(webView(activity, WEB), SITE + "/news/");
        assertEquals("", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void footerTabNavigatesAndLogs() {
        open(SITE + "/growth/");
        // Cleared so that entry 0 of the tag is this click's log.
        ShadowLog.clear();

        // The health tab loads /health/ and logs its view id name under ContentAnalytics.
        activity.onClickFooterNavigation(activity.findViewById(R.id.footer_health_record));

        assertEquals(SITE + "/health/", loaded(activity, WEB));
        assertTrue(ShadowLog.getLogsForTag("ContentAnalytics").get(0).msg.contains("footer_health_record"));
    }

    @Test
    public void backKeyGoesHomeOffMypageAndAsksToLeaveOnIt() {
        open(SITE + "/news/");
        // Back on a page other than my page loads /mypage/. Back on my page asks whether to leave,
        // and the negative button finishes with both transition animation ids at 0.
        activity.onBackPressed();
        assertEquals(SITE + "/mypage/", loaded(activity, WEB));

        activity.onBackPressed();
        assertEquals(activity.getString(R.string.dialog_message_app_finish), dialogMessage());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(0, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(0, shadow.getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void rotationKeepsPortrait() {
        open(SITE + "/news/");
        // A configuration change such as rotation still leaves portrait requested.
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void newIntentLoadsItsSiteUrl() {
        ActivityController<ContentsBaseActivity> controller = start(ContentsBaseActivity.class, SITE + "/news/");
        // The second new intent has a foreign host and is ignored, so the health URL stays loaded.
        controller.newIntent(new Intent().putExtra("INTENT_KEY_URL", SITE + "/health/"));
        controller.newIntent(new Intent().putExtra("INTENT_KEY_URL", "https://example.org/"));
        assertEquals(SITE + "/health/", loaded(controller.get(), WEB));
    }

    @Test
    public void accountUrlGoesBackToStartup() {
        open(SITE + "/news/");
        // Account URLs are taken by the app: it starts StartupActivity with the same URL and
        // finishes.
        assertTrue(navigate(SITE + "/account/login.php"));

        Intent next = nextStarted(activity);
        assertEquals(StartupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SITE + "/account/login.php", next.getStringExtra("INTENT_KEY_URL"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void childListIsSavedAndFooterAndBadgeFollow() throws Exception {
        open(SITE + "/share/id.php");
        client(activity, WEB).onPageStarted(webView(activity, WEB), SITE + "/share/id.php", null);
        Object bridge = shadowOf(webView(activity, WEB)).getJavascriptInterface("HimawariJSInterface");
        String list = "{\"children\":[{\"id\":1}],\"unreadFlag\":1,\"sharedFlag\":0,\"cooperationStatus\":1}";

        // The page's bridge method is called by reflection. The list is stored encrypted under
        // KEY_CHILDREN_LIST, and cooperationStatus goes to COOPERATION. A non-empty children array
        // shows the contents footer tab, and unreadFlag 1 shows the new-information badge.
        bridge.getClass().getMethod("sendChildList", String.class).invoke(bridge, list);
        idle();

        assertEquals(list, CryptoUtils.decrypt(prefs().getString("KEY_CHILDREN_LIST", null)));
        assertEquals(1, prefs().getInt("COOPERATION", 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.footer_contents).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.information_new).getVisibility());

        // An empty children array with unreadFlag 0 hides the tab and the badge again.
        bridge.getClass().getMethod("sendChildList", String.class).invoke(bridge, "{\"children\":[],\"unreadFlag\":0}");
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.footer_contents).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.information_new).getVisibility());
    }

    @Test
    public void graphButtonOpensGraphWhenCooperatingElseCooperationPage() {
        open(SITE + "/growth/");
        // With COOPERATION at 0, the graph button loads the cooperation page with referer_page=3;
        // once it is 1, the button starts GraphActivity.
        activity.onClickHeader(activity.findViewById(R.id.header_graph));
        assertEquals(SITE + "/cooperation/?referer_page=3", loaded(activity, WEB));

        prefs().edit().putInt("COOPERATION", 1).apply();
        activity.onClickHeader(activity.findViewById(R.id.header_graph));
        assertEquals(GraphActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void qrSchemeOpensScannerAndItsCodeLoadsReportConfirm() {
        open(SITE + "/health/");
        assertTrue(navigate("readqr://"));

        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BarcodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        Intent result = new Intent().putExtra("Barcode",
                new Barcode("ABCDEFGH12345678", new android.graphics.Rect()));
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, result);

        assertEquals(SITE + "/health/report/confirm?studentcode=ABCDEFGH12345678", loaded(activity, WEB));
    }

    @Test
    public void fileInputChooserReturnsPickedImagesOrNull() {
        open(SITE + "/news/");
        WebChromeClient chrome = shadowOf(webView(activity, WEB)).getWebChromeClient();
        Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> received[0] = uris;

        // Without the storage and camera permissions the chooser call returns false and asks for
        // both, in that order.
        assertFalse(chrome.onShowFileChooser(webView(activity, WEB), callback, null));
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Once both are granted it starts an ACTION_CHOOSER, and the picked uri reaches the
        // callback as a one-element array.
        assertTrue(chrome.onShowFileChooser(webView(activity, WEB), callback, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/5");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received[0]);

        // A cancelled pick passes null to the callback.
        chrome.onShowFileChooser(webView(activity, WEB), callback, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertNull(received[0]);

        // A non-null marker is set first, so null afterwards proves the offline result was
        // reported as null while the network error dialog shows.
        received[0] = new Uri[0];
        chrome.onShowFileChooser(webView(activity, WEB), callback, null);
        offline();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(picked));
        assertNull(received[0]);
        assertEquals(activity.getString(R.string.dialog_message_network_error), dialogMessage());

        // The older openFileChooser path puts a camera intent first among the initial intents,
        // with its output uri under the app's FileProvider authority.
        chrome.openFileChooser(uri -> { }, "image/*", "");
        Intent camera = (Intent) shadowOf(activity).getNextStartedActivityForResult().intent
                .getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("jp.or.dalnedor.mnote.fileprovider", output.getAuthority());
    }

    @Test
    public void galleryImageGoesToPageAndOtherTypesAreRefused() throws Exception {
        open(SITE + "/news/");
        // The extension check ignores case, so photo.JPG is accepted. Bytes 1, 2, 3 encode in
        // Base64 as "AQID", and 3 matches the file length passed to receiveImage.
        File jpeg = new File(activity.getCacheDir(), "photo.JPG");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            out.write(new byte[]{1, 2, 3});
        }

        activity.onActivityResult(ContentsBaseActivity.REQUEST_GALLERY, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg)));
        assertEquals("boshi_techoApp.receiveImage(\"AQID\", 3)", lastJs(activity, WEB));

        // An empty .gif is refused with the file-extension error dialog.
        File gif = new File(activity.getCacheDir(), "anim.gif");
        gif.createNewFile();
        activity.onActivityResult(ContentsBaseActivity.REQUEST_GALLERY, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(gif)));
        assertEquals(activity.getString(R.string.dialog_message_file_extension_error), dialogMessage());
    }

    @Test
    public void googleFitConnectAsksPermissionsAndTellsThePage() {
        open(SITE + "/health/");
        assertTrue(navigate("connect-googlefit://"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACTIVITY_RECOGNITION, request.requestedPermissions[0]);

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Utils.healthConnectionApp.healthKitCancelled()", lastJs(activity, WEB));

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
        assertEquals("Utils.healthConnectionApp.healthKitConnected()", lastJs(activity, WEB));

        Object fitness = shadowOf(webView(activity, WEB)).getJavascriptInterface("HimawariFitnessInterface");
        // The fitness bridge registered as HimawariFitnessInterface still reports no permissions
        // after this flow.
        assertFalse(((ContentsBaseActivity.FitnessJsInterface) fitness).hasPermissions());
    }

    @Test
    public void measurementsGoToThePage() throws Exception {
        // Two step samples on 2021-03-09, 500 + 700, come out as one daily entry of 1200 stamped
        // at 00:00:00. The sleep from 23:00 to 06:00 is reported at its end time, 2021-03-10
        // 06:00:00.
        History.add(DataType.TYPE_STEP_COUNT_DELTA, time("2021-03-09 10:00"), time("2021-03-09 10:30"), 500);
        History.add(DataType.TYPE_STEP_COUNT_DELTA, time("2021-03-09 18:00"), time("2021-03-09 18:30"), 700);
        History.add(DataType.TYPE_SLEEP_SEGMENT, time("2021-03-09 23:00"), time("2021-03-10 06:00"));
        open(SITE + "/health/");
        String uuid = AppUtils.getDeviceUuid(activity);

        // A date query pushes the list with the device uuid to the page and stores 20210310 as
        // KEY_FITNESS_LAST_SEND_DATE.
        assertTrue(navigate("health-measurements://?date=2021-03-10"));

        String js = lastJs(activity, WEB);
        assertTrue(js, js.startsWith("Utils.motherConditionApp.pushMeasurements(\"" + uuid + "\", [{\"class\":\"steps\""));
        assertTrue(js, js.contains("\"time\":\"2021-03-09 00:00:00\",\"intVal\":1200}"));
        assertTrue(js, js.contains("{\"class\":\"sleep\",\"time\":\"2021-03-10 06:00:00\""));
        assertEquals(20210310, prefs().getInt("KEY_FITNESS_LAST_SEND_DATE", 0));

        // For the unparsable date "x", and for 2019-01-10 below, the page receives false instead
        // of a list.
        assertTrue(navigate("health-measurements://?date=x"));
        assertEquals("Utils.motherConditionApp.pushMeasurements(\"" + uuid + "\", false)", lastJs(activity, WEB));

        navigate("health-measurements://?date=2019-01-10");
        assertEquals("Utils.motherConditionApp.pushMeasurements(\"" + uuid + "\", false)", lastJs(activity, WEB));
    }

    @Test
    public void googleFitSignOutTellsThePage() {
        open(SITE + "/health/");
        assertTrue(navigate("signout-googlefit://"));
        assertEquals("Utils.motherConditionApp.onSuccessDisconnectGoogleFit()", lastJs(activity, WEB));
    }

    @Test
    public void shareRequestOpensMailChooserWithLineFirst() {
        install("jp.naver.line.android");
        open(SITE + "/share/id.php");
        assertTrue(navigate("shared://?shared_id=AB12"));

        Intent chooser = nextStarted(activity);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("AB12"));
        Intent line = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertTrue(line.getDataString().startsWith("line://msg/text/"));
    }

    @Test
    public void shareImageSavesOrHandsToAppOrOpensStore() {
        open(SITE + "/growth/");
        // Without storage permissions the share is not done and permissions are requested;
        // READ_EXTERNAL_STORAGE is second in that request.
        assertTrue(navigate("share-image-twitter://AQID"));
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);

        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // download saves the Base64 payload and toasts success; "***" is not Base64 and gives the
        // error toast.
        navigate("share-image-download://AQID");
        assertEquals(activity.getString(R.string.toast_message_share_success), ShadowToast.getTextOfLatestToast());
        navigate("share-image-download://***");
        assertEquals(activity.getString(R.string.toast_message_share_error), ShadowToast.getTextOfLatestToast());

        // Twitter is not installed, so the screen opens its market page. An installed Facebook
        // gets the image as a FileProvider stream aimed at its package.
        navigate("share-image-twitter://AQID");
        assertEquals("market://details?id=com.twitter.android", nextStarted(activity).getDataString());

        install("com.facebook.katana");
        navigate("share-image-facebook://AQID");
        Intent facebook = nextStarted(activity);
        assertEquals("com.facebook.katana", facebook.getPackage());
        Uri photo = facebook.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("jp.or.dalnedor.mnote.fileprovider", photo.getAuthority());
    }

    @Test
    public void externalLinksLeaveTheApp() {
        open(SITE + "/news/");
        // mailto and tel leave through SENDTO and DIAL, and /service/ pages and PDF files open
        // outside by their URL. /news/detail.php returns false, so the WebView loads it.
        assertTrue(navigate("mailto:info@example.org"));
        assertEquals(Intent.ACTION_SENDTO, nextStarted(activity).getAction());
        assertTrue(navigate("tel:0123"));
        assertEquals(Intent.ACTION_DIAL, nextStarted(activity).getAction());
        assertTrue(navigate(SITE + "/service/"));
        assertEquals(SITE + "/service/", nextStarted(activity).getDataString());
        assertTrue(navigate(SITE + "/news/guide.pdf"));
        assertEquals(SITE + "/news/guide.pdf", nextStarted(activity).getDataString());
        assertFalse(navigate(SITE + "/news/detail.php"));

        // With checkActivities on, starting an intent no activity resolves fails, and the mail
        // link shows the browser error toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(navigate("mailto:info@example.org"));
        assertEquals(activity.getString(R.string.toast_message_browser_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popupWindowOpensExternalAppOrToasts() {
        open(SITE + "/news/");
        WebView web = webView(activity, WEB);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        String[] popups = {"https://example.org/tweet", "https://example.org/other"};
        // Each popup WebView sends the URL it starts on outside the app. The first popup opens
        // before checkActivities is switched on; the second one fails and toasts.
        for (String url : popups) {
            WebView.WebViewTransport transport = web.new WebViewTransport();
            chrome.onCreateWindow(web, false, true,
                    Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
            WebView popup = transport.getWebView();
            shadowOf(popup).getWebViewClient().onPageStarted(popup, url, null);
            shadowOf(activity.getApplication()).checkActivities(true);
        }

        assertEquals(popups[0], nextStarted(activity).getDataString());
        assertEquals(activity.getString(R.string.toast_message_browser_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void httpAuthAnsweredOnlyForServiceHost() {
        open(SITE + "/news/");
        StringBuilder answers = new StringBuilder();
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) {
                answers.append("proceed ");
            }

            @Override
            public void cancel() {
                answers.append("cancel ");
            }
        };
        // Credentials are given only for the service host and refused for others, in the main view
        // and in popups alike, hence the alternating record.
        client(activity, WEB).onReceivedHttpAuthRequest(webView(activity, WEB), handler, "www.mnote-app.example", "r");
        client(activity, WEB).onReceivedHttpAuthRequest(webView(activity, WEB), handler, "example.org", "r");

        WebView web = webView(activity, WEB);
        WebView.WebViewTransport transport = web.new WebViewTransport();
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        WebViewClient popup = shadowOf(transport.getWebView()).getWebViewClient();
        popup.onReceivedHttpAuthRequest(transport.getWebView(), handler, "www.mnote-app.example", "r");
        popup.onReceivedHttpAuthRequest(transport.getWebView(), handler, "example.org", "r");

        assertEquals("proceed cancel proceed cancel ", answers.toString());
    }

    @Test
    public void loadErrorShowsCodeDialogThatItsButtonDismisses() {
        open(SITE + "/news/");
        // Error code -6 appears in the dialog message, and the OK button dismisses the dialog.
        client(activity, WEB).onReceivedError(webView(activity, WEB), -6, "connect", SITE + "/news/");

        assertEquals(activity.getString(R.string.dialog_message_error_with_code, -6), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(dialogMessage());
    }

    @Test
    public void restoreAfterKillWithPickerOpenToasts() {
        Bundle saved = new Bundle();
        // Restoring with isUpload set in the saved state shows the memory-shortage toast.
        saved.putBoolean("isUpload", true);
        Intent intent = new Intent(app, ContentsBaseActivity.class);

        Robolectric.buildActivity(ContentsBaseActivity.class, intent).setup(saved);

        assertEquals("メモリ不足のため直前の操作を完了出来ませんでした。", ShadowToast.getTextOfLatestToast());
    }
}
