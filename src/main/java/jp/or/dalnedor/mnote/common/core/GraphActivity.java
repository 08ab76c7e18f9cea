/*
 * Hosts a WebView that loads the graph page and keeps navigation inside it; a link to any other
 * page closes the activity instead. An anonymous MnoteWebViewClient ties the page lifecycle to the
 * activity's dialog handling. The same client is the listener for the JsBridge that page script
 * calls. After each page load the client toggles the back and close buttons, passes the url to
 * showPopupOnce, sets the toolbar title and starts an app version check.
 */
package jp.or.dalnedor.mnote.common.core;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.async.AndroidVersionTask;
import app.util.AppUtils;
import app.util.DialogFactory;
import app.util.JsBridge;

import jp.or.dalnedor.mnote.R;

public class GraphActivity extends jp.or.dalnedor.mnote.common.core.BaseActivity {

    private WebView webView;
    private MnoteWebViewClient webClient = new MnoteWebViewClient() {

        @Override
        public BaseActivity getHostActivity() {
            return GraphActivity.this;
        }

        @Override
        public boolean isDialogSuppressed() {
            // Dialogs are suppressed once the activity is finishing, so none is attached to a
            // closing window.
            return GraphActivity.this.isFinishing();
        }

        @Override
        public AlertDialog createProgressDialog() {
            return DialogFactory.progressDialog(GraphActivity.this);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Any alert left over from the previous page is cleared before the new load starts.
            GraphActivity.this.dismissAlertDialog();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void showLoadError(int errorCode) {
            // Skips when the activity is finishing or destroyed, and also when a dialog is already
            // showing, so errors from one load do not stack.
            if (isDialogSuppressed() || GraphActivity.this.isDestroyed()) return;
            if (GraphActivity.this.isDialogShowing()) return;

            dismissDialog();
            // The yes button clears the pending dialog through the activity. Passing the dialog
            // through showDialog before show() lets the activity track it.
            AlertDialog dialog = DialogFactory.errorCodeDialog(GraphActivity.this, errorCode, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GraphActivity.this.dismissPendingDialog();
                }
            });
            GraphActivity.this.showDialog(dialog).show();
        }

        @Override
        public boolean handleOverrideUrl(WebView view, String url) {

            // Without a connection the navigation is cancelled and the network error is shown.
            // Returning true keeps the WebView from loading the url itself.
            if (!AppUtils.isNetworkConnected(getApplicationContext())) {
                GraphActivity.this.showNetworkError();
                view.stopLoading();
                return true;
            }

            // The base client gets the first chance to claim the url; only urls it leaves
            // unclaimed reach the graph check.
            if (super.handleOverrideUrl(view, url)) {
                return true;
            }


            // Only urls under the graph address stay in this WebView, since returning false lets
            // it load them. A url with any other prefix stops loading and closes the activity.
            if (url.startsWith("https://www.mnote-app.example" + getString(R.string.url_grgw))) {
                return false;
            }


            view.stopLoading();
            GraphActivity.this.exitGraph();

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Late callbacks are ignored once the activity is finishing or destroyed, so they do
            // not touch a closing screen.
            if (isDialogSuppressed() || GraphActivity.this.isDestroyed()) return;

            super.onPageFinished(view, url);


            // 低体重児グラフでは戻るボタン、それ以外では閉じるボタンを表示する
            boolean isLowWeightGraphPage = getUrlPath(url).contains("/graph/low-weight/");

            // A path containing /graph/low-weight/ shows the back button and hides close; any
            // other path does the reverse.
            GraphActivity.this.findViewById(R.id.back_btn).setVisibility(isLowWeightGraphPage ? View.VISIBLE : View.GONE);
            GraphActivity.this.findViewById(R.id.close_btn).setVisibility(isLowWeightGraphPage ? View.GONE : View.VISIBLE);


            GraphActivity.this.showPopupOnce("KEY_FIRST_DISPLAY_GRAPH", url);

            ((TextView)findViewById(R.id.toolbar_title)).setText(view.getTitle());

            // A new version check starts after every finished page load, and VersionCheckCallback
            // handles its result.
            new AndroidVersionTask(new VersionCheckCallback())
                    .execute("https://www.mnote-app.example/app/get_appstore_version.json");
        }

        @Override
        public void requestStoragePermission() {
            // Request code 1 asks for both external storage permissions at once.
            androidx.core.app.ActivityCompat.requestPermissions(GraphActivity.this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, 1);
        }
    };

    @Override
    public void onBackPressed() {
        exitGraph();
    }

    /**
     * Clears any alert before finishing, then plays the same downward exit animation that
     * BarcodeActivity uses.
     */
    private void exitGraph() {
        dismissAlertDialog();

        finish();
        this.overridePendingTransition(0, R.anim.activity_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);

        RelativeLayout layout = (RelativeLayout)findViewById(R.id.main_content);

        setupWebView(layout, R.id.graph_web_view);
        webView = findViewById(R.id.graph_web_view);
        // The client and the bridge are attached before loadUrl, so the first page's callbacks and
        // script calls reach them.
        webView.setWebViewClient(webClient);
        webView.addJavascriptInterface(new JsBridge(this, webClient), "HimawariJSInterface");

        if (AppUtils.isNetworkConnected(layout.getContext())) {
            String urlGgw = "https://www.mnote-app.example" + getString(R.string.url_grgw);
            webView.loadUrl(urlGgw);
        } else {
            showNetworkError();
        }

        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitGraph();
            }
        });

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back steps through the WebView history. This button is visible only on
                // low-weight graph pages.
                webView.goBack();
            }
        });

    }
}
