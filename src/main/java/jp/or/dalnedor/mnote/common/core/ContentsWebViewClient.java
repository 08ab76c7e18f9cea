/*
 * Intercepts navigation and page events for ContentsBaseActivity's WebView, turning them into
 * native actions or header and footer updates. handleOverrideUrl checks a fixed order of rules:
 * network first, then the superclass, external viewers, QR scanning, account pages, photo upload
 * and the Google Fit schemes. Returning true stops the WebView from loading the URL. onPageStarted
 * records currentUrl, which FooterUpdateRunnable reads later when onChildListSaved posts it to the
 * UI thread. Load errors become a dialog wired to RetryClickListener.
 */
package jp.or.dalnedor.mnote.common.core;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import app.async.AndroidVersionTask;
import app.async.FitnessSyncTask;
import app.util.AppUtils;
import app.util.DialogFactory;

import jp.or.dalnedor.mnote.R;

class ContentsWebViewClient extends MnoteWebViewClient {

    /**
     * Owning activity; FooterUpdateRunnable and RetryClickListener reach it through this field.
     */
    final ContentsBaseActivity hostActivity;

    /**
     * Last URL passed through onPageStarted, excluding account URLs; it starts empty.
     */
    String currentUrl = "";

    ContentsWebViewClient(ContentsBaseActivity activity) {
        super();
        this.hostActivity = activity;
    }

    @Override
    public void onChildListSaved() {
        // Posted with runOnUiThread because the runnable changes views.
        hostActivity.runOnUiThread(new FooterUpdateRunnable(this));
    }

    @Override
    public androidx.appcompat.app.AlertDialog createProgressDialog() {
        return DialogFactory.progressDialog(hostActivity);
    }

    @Override
    public BaseActivity getHostActivity() {
        return hostActivity;
    }

    @Override
    public boolean isDialogSuppressed() {
        return hostActivity.isFinishing() || hostActivity.isDestroyed();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Skipped once the activity is finishing or destroyed, since every step below touches its
        // views.
        if (isDialogSuppressed() || hostActivity.isDestroyed()) {
            return;
        }
        super.onPageFinished(view, url);

        // The back button shows only on in-app URLs, the graph button only on record gateway URLs,
        // and the graph icon reflects the cooperation state.
        int visibility = isInAppUrl(hostActivity, url) ? View.VISIBLE : View.GONE;
        hostActivity.findViewById(R.id.back_btn).setVisibility(visibility);

        visibility = isRecordGatewayUrl(hostActivity, url) ? View.VISIBLE : View.GONE;
        hostActivity.findViewById(R.id.header_graph).setVisibility(visibility);

        int id = hostActivity.isCooperationEnabled() ? R.drawable.header_graph_login : R.drawable.header_graph_no_login;
        ImageView imageView = hostActivity.findViewById(R.id.icon_graph);
        imageView.setImageResource(id);

        String title = view.getTitle();
        if (title != null && title.startsWith("http")) {
            // タイトルがURLの場合は表記を変更
            if (url.contains("/config/ch-regist/congrats.php")) {
                title = "";
            } else {
                title = hostActivity.getString(R.string.header_title_mypg);
            }
        }

        TextView titleTextView = hostActivity.findViewById(R.id.toolbar_title);
        titleTextView.setText(title);

        // showPopupOnce is called only when getFirstDisplayKey finds a key for this URL.
        String displayKey = getFirstDisplayKey(hostActivity, url);
        if (!TextUtils.isEmpty(displayKey)) {
            hostActivity.showPopupOnce(displayKey, url);
        }

        // add bottom margin to the page body
        final String javascript = "document.body.style.marginBottom=\"56px\"; void 0";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hostActivity.webView.evaluateJavascript(javascript, null);
        } else {
            hostActivity.webView.loadUrl("javascript:" + javascript);
        }

        // A version check starts on every finished page. VersionCheckCallback is an inner class of
        // the activity, hence hostActivity.new.
        AndroidVersionTask oldonebtask = new AndroidVersionTask(hostActivity.new VersionCheckCallback());
        oldonebtask.execute("https://www.mnote-app.example/app/get_appstore_version.json");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Any open alert is dismissed first. Account URLs skip the superclass, the footer tab
        // update and currentUrl, because handleOverrideUrl sends them to StartupActivity.
        hostActivity.dismissAlertDialog();
        if (isAccountUrl(hostActivity, url)) {
            return;
        }
        super.onPageStarted(view, url, favicon);
        hostActivity.footerView.updateActiveTab(url);
        currentUrl = url;
    }

    @Override
    public boolean handleOverrideUrl(WebView view, String url) {
        // Offline, every URL stops here, including the custom schemes below, and stopLoading
        // cancels the load in progress.
        if (!AppUtils.isNetworkConnected(hostActivity.getApplicationContext())) {
            dismissDialog();
            hostActivity.showNetworkError();
            view.stopLoading();
            return true;
        }

        if (super.handleOverrideUrl(view, url)) {
            return true;
        }

        // Any URL containing "pdf" anywhere, e.g. in its query, is handed to an external viewer
        // through ACTION_VIEW.
        if (url.contains("pdf")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            hostActivity.startActivity(intent);
            return true;
        }

        if (url.contains("shr.hcei-secure.org") && url.contains("/showreport")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            hostActivity.startActivity(intent);
            return true;
        }

        if (url.startsWith(readQrScheme)) {
            Intent i = new Intent(hostActivity, BarcodeActivity.class);
            hostActivity.startActivityForResult(i, ContentsBaseActivity.REQUEST_BARCODE);
            hostActivity.overridePendingTransition(R.anim.activity_up, R.anim.activity_wait);
            return true;
        }

        if (isAccountUrl(hostActivity, url)) { // StartupActivity に移動して自身は終了する
            dismissDialog();
            Intent intent = new Intent(hostActivity, StartupActivity.class);
            // The URL travels to StartupActivity, and finishing this activity means back does not
            // return here.
            intent.putExtra("INTENT_KEY_URL", url);
            hostActivity.startActivity(intent);
            hostActivity.finish();
            return true;
        }

        if (url.equals(hostActivity.getString(R.string.url_upload))) { // 写真アップロード
            // Only on KITKAT and below does this open the picker, under REQUEST_GALLERY; on every
            // version the URL is consumed.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                return true;
            }
            Intent intent = hostActivity.buildPickerChooserIntent();
            hostActivity.startActivityForResult(intent, ContentsBaseActivity.REQUEST_GALLERY);
            return true;
        }

        if (url.equals(connectGoogleFitScheme)) {
            hostActivity.requestHealthPermissions();
            return true;
        }

        if (url.startsWith(healthMeasurementsScheme)) {
            Uri uri = Uri.parse(url);
            // parseDateParam throws IllegalArgumentException for a missing or malformed date. The
            // page then gets false, as for a failed read.
            try {
                hostActivity.uploadMeasurements(hostActivity.parseDateParam(uri, "date"));
            } catch (IllegalArgumentException e) {
                hostActivity.onResult(new FitnessSyncTask.FitnessResult());
            }
            return true;
        }

        if (url.equals(signOutGoogleFitScheme)) {
            hostActivity.disconnectGoogleFit();
            return true;
        }

        return false;
    }

    @Override
    public void requestStoragePermission() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // The activity's own switch does not handle code 1, so the result goes to its superclass.
        ActivityCompat.requestPermissions(hostActivity, permissions, 1);
    }

    @Override
    public void showLoadError(int errorCode) {
        // Skipped when the activity is going away or a dialog is already showing, so a burst of
        // load errors yields one dialog.
        if (isDialogSuppressed() || hostActivity.isDestroyed()) {
            return;
        }

        if (hostActivity.isDialogShowing()) {
            return;
        }

        dismissDialog();
        hostActivity.showDialog(DialogFactory.errorCodeDialog(hostActivity, errorCode, new RetryClickListener(this))).show();
    }
}
