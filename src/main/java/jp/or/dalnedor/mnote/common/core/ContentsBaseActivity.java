/*
 * Hosts the app's web contents in a WebView with a tab footer, and bridges page requests to native
 * photo upload, QR scanning and Google Fit. ContentsWebViewClient intercepts special URLs and
 * calls the package-private methods here (buildPickerChooserIntent, parseDateParam,
 * uploadMeasurements, requestHealthPermissions, disconnectGoogleFit). Results from started
 * activities, permission prompts and the fitness task come back through onActivityResult,
 * onRequestPermissionsResult and onResult, which answer the page by running JavaScript.
 * File-chooser state lives in uploadMessage, filePathCallback and cameraImageUri between building
 * a chooser intent and handling its result, and the uploading flag is saved across recreation.
 * onCreate must run first, since most paths use webView.
 */
package jp.or.dalnedor.mnote.common.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import app.async.FitnessSyncTask;
import app.async.FitnessSyncTask.FitnessResult;
import app.async.FitnessSyncTask.ResultListener;
import app.async.ResultCallback;
import app.exception.AppException;
import app.util.AppUtils;
import app.util.ContentAnalytics;
import app.util.DialogFactory;
import app.util.JsBridge;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.vision.barcode.Barcode;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.or.dalnedor.mnote.R;
import jp.or.dalnedor.mnote.common.view.CustomWebView;
import jp.or.dalnedor.mnote.common.view.FooterView;

/**
 * WebViewでコンテンツを表示するActivity
 * BaseActivityを継承しフッターにタブを持つ
 *
 */
public class ContentsBaseActivity extends BaseActivity implements
        ResultListener {

    /**
     * Webコンテンツを表示するWebView
     */
    CustomWebView webView;

    /**
     * Footer tab bar; ContentsWebViewClient sets its active tab and FooterUpdateRunnable sets its
     * visibility.
     */
    FooterView footerView;

    /**
     * Request code for the Google sign-in Fit consent flow; its answer arrives in
     * onActivityResult, not onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_GOOGLE_FIT = 2;
    /**
     * Request code for the runtime ACTIVITY_RECOGNITION prompt, handled in
     * onRequestPermissionsResult; the other prompts here use code 1 and fall through to the
     * superclass.
     */
    private static final int PERMISSION_REQUEST_ACTIVITY_RECOGNITION = 3;

    /**
     * Shared by both WebView file-chooser paths. REQUEST_GALLERY and REQUEST_BARCODE are
     * package-private because ContentsWebViewClient starts those activities.
     */
    private static final int FILECHOOSER_RESULTCODE = 3000;
    static final int REQUEST_GALLERY = 4000;
    static final int REQUEST_BARCODE = 9000;

    /**
     * Pending callback of the single-URI openFileChooser path; at most one is held, and an earlier
     * one is answered with null before being replaced so the page is not left waiting.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback of the onShowFileChooser path, which takes a URI array; it is handled the
     * same way.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Camera output target of the last built chooser, handed to AppUtils together with the result
     * intent. The two builders store it in different forms: a FileProvider content URI in one, a
     * file: URI in the other.
     */
    private Uri cameraImageUri;
    /**
     * True from building a chooser until its result is handled; saved in onSaveInstanceState so a
     * recreated activity can tell the user the pick was lost.
     */
    private boolean uploading = false;

    /**
     * Checks whether the account already holds the Fit scopes. If so, the page is told at once;
     * otherwise the Google consent screen opens and its result returns under
     * PERMISSION_REQUEST_GOOGLE_FIT.
     */
    private void connectGoogleFit() {
        FitnessOptions fitnessOptions = FitnessSyncTask.buildFitnessOptions();
        GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(this, fitnessOptions);
        if (GoogleSignIn.hasPermissions(account, fitnessOptions)) {
            notifyHealthConnection(true);
        } else {
            GoogleSignIn.requestPermissions(this, PERMISSION_REQUEST_GOOGLE_FIT, account,
                    fitnessOptions);
        }
    }

    /**
     * Revokes the app's Google access for the Fit extension. Only the success listener notifies
     * the page, so a failed revoke sends the page no reply.
     */
    final void disconnectGoogleFit() {
        FitnessOptions fitnessOptions = FitnessSyncTask.buildFitnessOptions();
        GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder().addExtension(fitnessOptions).build())
                .revokeAccess().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                runJavascript("Utils.motherConditionApp.onSuccessDisconnectGoogleFit()");
            }
        });
    }

    /**
     * evaluateJavascript exists from KITKAT, and older versions run the script by loading a
     * javascript: URL. The result callback is null because no value is read back.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void runJavascript(String javascript) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(javascript, null);
        } else {
            webView.loadUrl("javascript:" + javascript);
        }
    }

    /**
     * Builds the chooser for onShowFileChooser: a GET_CONTENT image picker, with camera capture
     * offered as an extra initial intent. The file name comes from the clock, so 123 ms gives
     * "123.jpg" in the external cache dir.
     */
    private Intent buildGetContentChooserIntent() {
        final Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        gallery.addCategory(Intent.CATEGORY_OPENABLE);
        String fileName = System.currentTimeMillis() + ".jpg";
        Context appContext = getApplicationContext();
        File externalFilesDir = appContext.getExternalCacheDir();
        File imageFile = new File(externalFilesDir, fileName);
        // getUriForFile throws if no FileProvider is registered under this authority.
        cameraImageUri = FileProvider.getUriForFile(
                appContext, "jp.or.dalnedor.mnote.fileprovider", imageFile);
        final Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

        final Intent chooser = Intent.createChooser(gallery, getString(R.string.dialog_title_select));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        uploading = true;
        return chooser;
    }

    /**
     * This is used by openFileChooser and the photo upload URL. It uses ACTION_PICK up to KITKAT
     * and ACTION_OPEN_DOCUMENT after. The camera writes "<millis>.jpg" in the external cache dir
     * through FileProvider; cameraImageUri keeps its file: URI, from which the result is read.
     */
    final Intent buildPickerChooserIntent() {
        final Intent gallery;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            gallery = new Intent(Intent.ACTION_OPEN_DOCUMENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            gallery.addCategory(Intent.CATEGORY_OPENABLE);
            gallery.setType("image/*");
        }

        String fileName = System.currentTimeMillis() + ".jpg";
        Context appContext = getApplicationContext();
        File externalDir = appContext.getExternalCacheDir();
        File imageFile = new File(externalDir, fileName);
        cameraImageUri = Uri.fromFile(imageFile);

        final Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                appContext, "jp.or.dalnedor.mnote.fileprovider", imageFile));

        final Intent chooser = Intent.createChooser(gallery, getString(R.string.dialog_title_select));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        uploading = true;
        return chooser;
    }

    /**
     * This reads a yyyy-MM-dd query parameter as local midnight. A missing, empty or unparseable
     * value throws IllegalArgumentException, which ContentsWebViewClient answers with false. The
     * format is lenient and parse reads only a prefix, so an out-of-range month rolls over and
     * trailing text is ignored.
     */
    final Date parseDateParam(Uri uri, String dateParamName) {
        String dateStr = uri.getQueryParameter(dateParamName);
        if (TextUtils.isEmpty(dateStr)) {
            throw new IllegalArgumentException("The date must not be null");
        }
        try {
            Date parsedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN).parse(dateStr);
            if (parsedDate == null) {
                throw new IllegalArgumentException("Invalid date format");
            }
            return parsedDate;
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid date format");
        }
    }

    /**
     * Reports popup errors by toast and routes both WebView file-chooser entry points to the
     * chooser builders.
     */
    private WebChromeClient createWebChromeClient() {
        return new PopupWebChromeClient() {
            @Override
            public void onPopupError(String message) {
                // The toast is skipped once the activity is finishing or destroyed.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                Toast.makeText(ContentsBaseActivity.this, R.string.toast_message_browser_error,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Any still-pending array callback is answered with null first; the field itself
                // is replaced only after the permission check.
                if (ContentsBaseActivity.this.filePathCallback != null) {
                    ContentsBaseActivity.this.filePathCallback.onReceiveValue(null);
                }

                // From M, storage and camera are runtime permissions. If either is missing, they
                // are requested under code 1 and false is returned without storing the callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                    if (!hasAllPermissions(permissions)) {
                        requestPermissions(permissions, 1);
                        return false;
                    }
                }

                ContentsBaseActivity.this.filePathCallback = filePathCallback;
                startActivityForResult(buildGetContentChooserIntent(), FILECHOOSER_RESULTCODE);
                return true;
            }

            // Older WebView entry point; it uses the picker builder and the single-URI callback.
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                }
                uploadMessage = uploadMsg;
                startActivityForResult(buildPickerChooserIntent(), FILECHOOSER_RESULTCODE);
            }
        };
    }

    private MnoteWebViewClient createWebViewClient() {
        return new ContentsWebViewClient(this);
    }

    /**
     * Dispatches the results of started activities: Google Fit consent, file chooser, barcode scan
     * and gallery upload. Any other code goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PERMISSION_REQUEST_GOOGLE_FIT:
                // RESULT_OK from the consent screen means the Fit scopes were granted.
                boolean connected = resultCode == RESULT_OK;
                notifyHealthConnection(connected);
                break;
            case FILECHOOSER_RESULTCODE:
                // Cleared as soon as a result arrives, so a later recreation does not report a
                // lost upload.
                uploading = false;
                // The SDK level picks which callback the chooser fed: from LOLLIPOP it is
                // onShowFileChooser's array callback, before that openFileChooser's single one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // With no pending callback, the result did not come from a chooser started
                    // here, so the superclass gets it.
                    if (this.filePathCallback == null) {
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    }

                    // A cancelled pick still answers the page with null and clears the field, so
                    // the WebView can accept a new chooser request.
                    if (resultCode != RESULT_OK) {
                        this.filePathCallback.onReceiveValue(null);
                        this.filePathCallback = null;
                        return;
                    }

                    // The result is delivered only after the network check; offline, the page gets
                    // null and an error shows. Each branch clears the field after answering, so a
                    // callback is used only once.
                    AppUtils.checkNetwork(this, new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            Uri[] uris = AppUtils.getUris(data, cameraImageUri);
                            filePathCallback.onReceiveValue(uris);
                            filePathCallback = null;
                        }

                        @Override
                        public void onFailure(Boolean result) {
                            showNetworkError();
                            filePathCallback.onReceiveValue(null);
                            filePathCallback = null;
                        }
                    });
                } else {
                    if (uploadMessage == null) {
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    }
                    if (resultCode != RESULT_OK) {
                        uploadMessage.onReceiveValue(null);
                        uploadMessage = null;
                        return;
                    }
                    AppUtils.checkNetwork(this, new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            Uri resultUri = null;
                            try {
                                // A resolve failure shows an error dialog and leaves resultUri
                                // null, so the page still gets a null reply; an empty path gives
                                // null too, without a dialog.
                                String path = AppUtils.resolveFilePath(ContentsBaseActivity.this, data, cameraImageUri);
                                if (!TextUtils.isEmpty(path)) {
                                    resultUri = Uri.fromFile(new File(path));
                                }
                            } catch (AppException e) {
                                showDialog(DialogFactory.googlePhotosErrorDialog(ContentsBaseActivity.this)).show();
                            }

                            uploadMessage.onReceiveValue(resultUri);
                            uploadMessage = null;
                        }

                        @Override
                        public void onFailure(Boolean result) {
                            showNetworkError();
                            uploadMessage.onReceiveValue(null);
                            uploadMessage = null;
                        }
                    });
                }
                break;
            // The scanned raw value is appended unencoded as the studentcode query parameter of
            // the confirmation page.
            case REQUEST_BARCODE:
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    String studentCode = barcode.rawValue;
                    String url = "https://www.mnote-app.example/health/report/confirm?studentcode=" + studentCode;
                    webView.loadUrl(url);
                }
                break;
            // Upload path for the photo-upload URL: the picked image is resolved to a path,
            // checked, base64-encoded and passed with its byte size to the page's receiveImage.
            case REQUEST_GALLERY:
                uploading = false;
                if (resultCode != RESULT_OK) {
                    return;
                }

                AppUtils.checkNetwork(this, new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        String path = null;
                        try {
                            path = AppUtils.resolveFilePath(ContentsBaseActivity.this, data, cameraImageUri);
                        } catch (AppException e) {
                            showDialog(DialogFactory.googlePhotosErrorDialog(ContentsBaseActivity.this)).show();
                        }
                        // Covers both a resolve failure and an empty result; in either case
                        // nothing is sent to the page.
                        if (TextUtils.isEmpty(path)) {
                            return;
                        }
                        File imageFile = new File(path);
                        // File.length() gives 0 for a missing file, so the size sent can be 0.
                        long fileSize = imageFile.length();
                        Uri uri = Uri.fromFile(imageFile);

                        // The extension test ignores case, so "IMG.JPG" passes, while "a.gif" or a
                        // name without an extension shows the extension error dialog.
                        String pathLowercase = path.toLowerCase();
                        if (!(pathLowercase.endsWith(".jpeg") || pathLowercase.endsWith(".jpg")
                                || pathLowercase.endsWith(".png"))) {
                            showDialog(DialogFactory.fileExtensionErrorDialog(ContentsBaseActivity.this)).show();
                            return;
                        }

                        String base64 = AppUtils.encodeImageToBase64(ContentsBaseActivity.this, uri);
                        // The base64 text goes inside a double-quoted JS string and fileSize is a
                        // bare number, e.g. receiveImage("...", 2048).
                        String javascript = "boshi_techoApp.receiveImage(\"" + base64 + "\", " + fileSize + ")";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript(javascript, null);
                        } else {
                            webView.loadUrl("javascript:" + javascript);
                        }
                    }

                    @Override
                    public void onFailure(Boolean result) {
                        showNetworkError();
                    }
                });
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Back leaves the activity only on the two my-page URLs or when no URL is loaded. Elsewhere it
     * goes back in WebView history or to my page, and without a WebView the key does nothing.
     */
    @Override
    public void onBackPressed() {
        if (webView == null) {
            return;
        }
        String url = webView.getUrl();
        if (TextUtils.isEmpty(url)) {
            super.onBackPressed();
            return;
        }
        try {
            url = url.replace("https://www.mnote-app.example", "");
            if (url.equals(getString(R.string.url_mypg)) || url.equals(getString(R.string.url_mypg_reg))) {
                super.onBackPressed();
                return;
            }

            navigateBackOrHome();
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Maps the tapped footer view's id to a URL string resource through AppUtils, loads it under
     * the site host, and logs the tap with the view id.
     */
    public void onClickFooterNavigation(View view) {
        int viewId = view.getId();
        int urlId = AppUtils.getUrlResId(viewId);
        loadPageForResource(urlId);
        ContentAnalytics.logSelection(this, getString(R.string.ga_category_footer), viewId);
    }

    public void onClickHeader(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.back_btn:
                navigateBackOrHome();
                break;
            // The graph screen needs network and active cooperation. Without cooperation, the
            // cooperation page opens with referer_page=3 instead.
            case R.id.header_graph:
                if (!AppUtils.isNetworkConnected(this)) {
                    showNetworkError();
                    break;
                }

                if (isCooperationEnabled()) {
                    Intent intent = new Intent(this, GraphActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_up, R.anim.activity_wait);
                } else {
                    // 連携していないのでグラフ画面は表示しない
                    webView.loadUrl("https://www.mnote-app.example" + getString(R.string.url_cooperation)
                            + "?referer_page=3");
                }
                // The analytics label comes from the WebView's current URL: one containing
                // url_reche logs HEADER_HEALTH, one containing url_recgw logs HEADER_GROWTH, and
                // any other URL logs nothing.
                String url = webView.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    if (url.contains(getString(R.string.url_reche))) {
                        ContentAnalytics.logSelection(this, getString(R.string.ga_category_header), ContentAnalytics.HEADER_HEALTH);
                    } else if (url.contains(getString(R.string.url_recgw))) {
                        ContentAnalytics.logSelection(this, getString(R.string.ga_category_header), ContentAnalytics.HEADER_GROWTH);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contents_base);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.content_area);
        // setupWebView runs on the layout before the WebView is looked up and configured.
        super.setupWebView(relativeLayout, R.id.content_view);
        footerView = findViewById(R.id.footer_contents);

        // The client is built first because JsBridge receives it too, so bridge calls from the
        // page and URL interception share one client.
        MnoteWebViewClient client = createWebViewClient();
        this.webView = findViewById(R.id.content_view);
        this.webView.addJavascriptInterface(new JsBridge(this, client), "HimawariJSInterface");
        this.webView.addJavascriptInterface(new FitnessJsInterface(), "HimawariFitnessInterface");
        this.webView.setWebViewClient(client);

        WebChromeClient webChromeClient = createWebChromeClient();
        this.webView.setWebChromeClient(webChromeClient);

        // A recreated activity reloads my page. A fresh start uses the intent's URL only if
        // isContentsUrl accepts it, and otherwise falls back to the registration my page.
        String url = "https://www.mnote-app.example" + getString(R.string.url_mypg);
        if (savedInstanceState == null) {
            url = getIntent().getStringExtra("INTENT_KEY_URL");
            if (TextUtils.isEmpty(url) || !isContentsUrl(url)) {
                url = "https://www.mnote-app.example" + getString(R.string.url_mypg_reg);
            }
        }
        // Offline, nothing is loaded and only the network error shows.
        if (AppUtils.isNetworkConnected(this)) {
            webView.loadUrl(url);
        } else {
            showNetworkError();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String url = intent.getStringExtra("INTENT_KEY_URL");
        // Unlike onCreate, a missing or rejected URL keeps the current page.
        if (!TextUtils.isEmpty(url) && isContentsUrl(url)) {
            webView.loadUrl(url);
        }
    }

    private static boolean isContentsUrl(String url) {
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme())
                && "www.mnote-app.example".equalsIgnoreCase(uri.getHost());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the activity-recognition prompt is handled here. A grant continues to the Fit
        // consent check, and anything else tells the page the connection was cancelled.
        switch (requestCode) {
            case PERMISSION_REQUEST_ACTIVITY_RECOGNITION:
                // 中断された場合は結果が空になるため拒否として扱う
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    connectGoogleFit();
                } else {
                    notifyHealthConnection(false);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Receives the fitness task's result. The data is inserted unquoted as a JS expression, so
     * uuid "u1" with data "[1,2]" gives pushMeasurements("u1", [1,2]); a failure or empty data
     * sends false instead.
     */
    @Override
    public void onResult(FitnessResult result) {
        String uuid = AppUtils.getDeviceUuid(this);
        if (!result.success || TextUtils.isEmpty(result.data)) {
            runJavascript(String.format("Utils.motherConditionApp.pushMeasurements(\"%s\", %s)", uuid, "false"));
        } else {
            runJavascript(String.format("Utils.motherConditionApp.pushMeasurements(\"%s\", %s)", uuid, result.data));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A true flag means the activity was recreated while a chooser was open, so that result
        // can no longer be delivered; a toast says so and the flag resets.
        uploading = savedInstanceState.getBoolean("isUpload");
        if (uploading) {
            Toast.makeText(this, "メモリ不足のため直前の操作を完了出来ませんでした。",
                    Toast.LENGTH_LONG).show();
            uploading = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isUpload", uploading);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Used by the header back button and the back key. Offline, it shows the error and does
     * nothing; otherwise it goes back in history, or to my page once the history is empty.
     */
    private void navigateBackOrHome() {
        if (!AppUtils.isNetworkConnected(this)) {
            showNetworkError();
            return;
        }

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            String url = "https://www.mnote-app.example" + getString(R.string.url_mypg);
            webView.loadUrl(url);
        }
    }

    /**
     * ACTIVITY_RECOGNITION became a runtime permission in API 29, so below that it is treated as
     * granted.
     */
    private boolean hasActivityRecognitionPermission() {
        if (Build.VERSION.SDK_INT < 29) {
            return true;
        }
        return hasAllPermissions(new String[]{Manifest.permission.ACTIVITY_RECOGNITION});
    }

    /**
     * Exposed to the page through FitnessJsInterface; it needs both the account's Fit scopes and
     * activity recognition.
     */
    private boolean hasFitnessPermissions() {
        FitnessOptions fitnessOptions = FitnessSyncTask.buildFitnessOptions();
        GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(this, fitnessOptions);
        return GoogleSignIn.hasPermissions(account, fitnessOptions) &&
                hasActivityRecognitionPermission();
    }

    private void loadPageForResource(int resource) {
        if (!AppUtils.isNetworkConnected(this)) {
            showNetworkError();
            return;
        }

        String url = "https://www.mnote-app.example" + getString(resource);
        webView.loadUrl(url);
    }

    /**
     * Reports the outcome of the connection flow to the page's healthConnectionApp.
     */
    private void notifyHealthConnection(boolean connected) {
        if (connected) {
            runJavascript("Utils.healthConnectionApp.healthKitConnected()");
        } else {
            runJavascript("Utils.healthConnectionApp.healthKitCancelled()");
        }
    }

    /**
     * Fetches measurements for the given date on the thread-pool executor, so the task does not
     * queue behind other AsyncTasks. The activity implements ResultListener, and onResult gets the
     * outcome.
     */
    final void uploadMeasurements(Date date) {
        GoogleSignInAccount account =
                GoogleSignIn.getAccountForExtension(this, FitnessSyncTask.buildFitnessOptions());
        new FitnessSyncTask(this, account, this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, date);
    }

    /**
     * Two steps: first the activity-recognition runtime permission, answered in
     * onRequestPermissionsResult, then connectGoogleFit's account consent, answered in
     * onActivityResult.
     */
    final void requestHealthPermissions() {
        if (hasActivityRecognitionPermission()) {
            connectGoogleFit();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, PERMISSION_REQUEST_ACTIVITY_RECOGNITION);
        }
    }

    public class FitnessJsInterface {
        @JavascriptInterface
        public boolean hasPermissions() {
            return hasFitnessPermissions();
        }
    }
}
