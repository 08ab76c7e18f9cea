/*
 * Startup screen that loads a web page in its WebView and decides where to go next. On the first
 * launch it loads the url_mypg page and stores KEY_SKIP_LOGIN. Later launches load the
 * INTENT_KEY_URL extra if it is a site URL, or else jump straight to ContentsBaseActivity. The
 * anonymous MnoteWebViewClient drives the flow: it toggles the header and back button per URL,
 * shows an error dialog that closes the screen when url_acnt or url_tutl pages fail, fetches a
 * pseudo ID for provisionalIdScheme, and hands menu URLs to ContentsBaseActivity. PseudoIdCallback
 * stores that ID as a cookie and loads the pseudo login page.
 */
package jp.or.dalnedor.mnote.common.core;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import app.async.AccountIdTask;
import app.async.AndroidVersionTask;
import app.async.ResultCallback;
import app.util.AppUtils;
import app.util.CookieUtils;
import app.util.DialogFactory;
import app.util.JsBridge;

import jp.or.dalnedor.mnote.R;

/**
 * 起動画面
 */
public class StartupActivity extends BaseActivity {

  private WebView webView;

  /**
   * 起動画面のWebViewClient.
   */
  private MnoteWebViewClient webViewClient = new MnoteWebViewClient() {
    /**
     * {@inheritDoc}
     */
    @Override
    public BaseActivity getHostActivity() {
      return StartupActivity.this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDialogSuppressed() {
      // Dialogs are suppressed once the activity is finishing, for example after openContentsUrl
      // or an error dialog's button.
      return isFinishing();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      // Every finished page, not only the first, starts another store version check; the
      // isDialogShowing check in VersionCheckCallback keeps repeated results from stacking update
      // dialogs.
      if (!isDialogSuppressed() && !StartupActivity.this.isDestroyed()) {
        super.onPageFinished(view, url);
        new AndroidVersionTask(new VersionCheckCallback())
                .execute(new String[]{"https://www.mnote-app.example/app/get_appstore_version.json"});
      }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      // アカウント関連のURLの場合はヘッダーを表示する
      if (isAccountRelatedUrl(StartupActivity.this, url)) {
        // ヘッダー表示
        findViewById(R.id.header_content).setVisibility(View.VISIBLE);
        // URLs that contain url_mypg_unreg or the signup path show the back button, except the
        // signup index page, which is compared exactly and hides it; every other header page hides
        // it.
        if(url.contains(getString(R.string.url_mypg_unreg)) || url.contains("/signup/")) {
            if(!url.equals("https://www.mnote-app.example/signup/index.php")) {
                findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.back_btn).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.back_btn).setVisibility(View.GONE);
        }
      } else {
        // ヘッダーを非表示にする
        findViewById(R.id.header_content).setVisibility(View.GONE);
      }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
      // Legacy callback. When the current URL contains url_acnt or url_tutl, the load stops and
      // the error dialog, which finishes the activity, takes over; other pages get the client's
      // default handling.
      if(webView.getUrl().contains(getString(R.string.url_acnt))
              || webView.getUrl().contains(getString(R.string.url_tutl))) {
        webView.stopLoading();
        showLoadError(errorCode);
      } else {
        super.onReceivedError(webView, errorCode, description, failingUrl);
      }
    }

    @TargetApi(23)
    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
      // Only main-frame failures are acted on; errors for subresources such as images or scripts
      // are neither shown nor passed to the base client.
      if(request.isForMainFrame()) {
        if(webView.getUrl().contains(getString(R.string.url_acnt))
                || webView.getUrl().contains(getString(R.string.url_tutl))) {
          webView.stopLoading();
          showLoadError(error.getErrorCode());
        } else {
          super.onReceivedError(webView, request, error);
        }
      }
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
      // Certificate errors on the same pages are shown with the primary error code as the dialog's
      // error code instead of going to the base handler.
      if(webView.getUrl().contains(getString(R.string.url_acnt))
              || webView.getUrl().contains(getString(R.string.url_tutl))) {
        webView.stopLoading();
        showLoadError(sslError.getPrimaryError());
      } else {
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
      }
    }

    /**
     * 遷移先のURLをフックし、webView内の遷移を行うかを決定する.
     */
    @Override
    public boolean handleOverrideUrl(WebView view, String url) {
      // The network check comes first, so offline taps never reach the base class or the routing
      // below; returning true keeps the WebView from navigating.
      if(!AppUtils.isNetworkConnected(getApplicationContext())) {
        showNetworkError();
        view.stopLoading();
        return true;
      }
      // 基底クラスで処理が完了したら、trueを返す
      if (super.handleOverrideUrl(view, url)) return true;

      // 遷移させるURLによって処理を分岐させる
      if (url.equals(provisionalIdScheme)) {
        // An exact match on provisionalIdScheme fetches a pseudo ID instead of navigating;
        // PseudoIdCallback then loads the next page.
        dismissDialog();
        requestPseudoId();
        return true;
      }

      // コンテンツ画面へ遷移
      if (isMenuPageUrl(StartupActivity.this, url)) {
        // Menu URLs leave this screen: the URL goes to ContentsBaseActivity and this activity
        // finishes.
        dismissDialog();
        openContentsUrl(url);
        return true;
      }

      // webView内で遷移させる
      return false;
    }

    @Override
    public void requestStoragePermission() {
      String[] PERMISSIONS_STORAGE = {
              "android.permission.WRITE_EXTERNAL_STORAGE",
              "android.permission.READ_EXTERNAL_STORAGE"
      };
      // Request code 1 is the same value as requestCodeImage, which onRequestPermissionsResult in
      // BaseActivity compares against.
      ActivityCompat.requestPermissions(StartupActivity.this, PERMISSIONS_STORAGE, 1);
    }

    @Override
    public AlertDialog createProgressDialog() {
      return DialogFactory.progressDialog(StartupActivity.this);
    }

    @Override
    public void showLoadError(int errorCode) {
      if (!isDialogSuppressed() && !StartupActivity.this.isDestroyed()) {
        // An error that arrives while a registered dialog is up is dropped, so only the first load
        // error is shown.
        if(StartupActivity.this.isDialogShowing()) {
          return;
        }
        // すでに表示されているダイアログがある場合1度消す
        dismissDialog();
        AlertDialog dialog = DialogFactory.errorCodeDialog(StartupActivity.this, errorCode,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // Confirming the error closes the startup screen.
                    finish();
                  }
                });
        showDialog(dialog).show();
      }
    }
  };

  @Override
  public void onBackPressed() {
    // Back presses are ignored until onCreate has set the WebView.
    if (webView == null) {
      return;
    }

    String url = webView.getUrl();

    if (TextUtils.isEmpty(url)) {
      // With no loaded URL, the confirm-exit dialog from BaseActivity handles back.
      super.onBackPressed();
      return;
    }
    try {
      url = url.replace("https://www.mnote-app.example", "");

      // After the site origin is stripped, paths starting with url_mypg_unreg step back in the
      // WebView history when online; any other path gets the confirm-exit dialog.
      if (url.startsWith(getString(R.string.url_mypg_unreg))) {
        if(AppUtils.isNetworkConnected(this)) {
          webView.goBack();
        } else {
          showNetworkError();
        }
      } else {
        super.onBackPressed();
      }
    } catch (NullPointerException npe) {
    }
  }

  /**
   * 仮ID取得結果のコールバック
   */
  private class PseudoIdCallback implements ResultCallback<String> {

    @Override
    public void onSuccess(String pseudoId) {
      // The cookie is set before the load, so the pseudo login request already carries mnote_mpi.
      CookieUtils.setCookie(getApplicationContext(), "https://www.mnote-app.example", "mnote_mpi", pseudoId);
      webView.loadUrl("https://www.mnote-app.example" + getString(R.string.url_pseudo_login));
    }

    @Override
    public void onFailure(String errorCode) {
      if (isDialogShowing()) {
        // ダイアログが表示中の場合は終了
        return;
      }
      // The retry button dismisses this dialog and requests a new pseudo ID, so the request
      // repeats for as long as the user keeps retrying.
      AlertDialog dialog = DialogFactory.networkRetryDialog(StartupActivity.this,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  requestPseudoId();
                }
              });
      showDialog(dialog).show();
    }
  }

  /**
   * 起動時のURLを決定し、webViewに読み込む.
   */
  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_startup);

    // 動的にwebViewを組み込む
    RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.main_content);
    // setupWebView configures the view before the client and the JavaScript interface are attached
    // below.
    super.setupWebView(relativeLayout ,R.id.startup_web_view);

    String url = "";
    SharedPreferences pref = getSharedPreferences("shared.pref", MODE_PRIVATE);
    // KEY_SKIP_LOGIN is false only until this method has run once, since it is stored as true
    // below on every launch.
    if (pref.getBoolean("KEY_SKIP_LOGIN", false)) {
      Intent intent = getIntent();
      url = intent.getStringExtra("INTENT_KEY_URL");
      // An empty or non-site extra, such as one with an http scheme or another host, sends the
      // user to ContentsBaseActivity and finishes this screen.
      if (TextUtils.isEmpty(url) || !isSiteUrl(url)) {
        Intent intent2 = new Intent(getApplication(), ContentsBaseActivity.class);
        startActivity(intent2);
        finish();
        url = "";
      }
    } else {
      url = "https://www.mnote-app.example" + getString(R.string.url_mypg);
    }

    // startup_web_view
    webView = findViewById(R.id.startup_web_view);
    webView.setWebViewClient(webViewClient);
    // The bridge receives this activity and the same client, and page scripts reach it under the
    // name HimawariJSInterface.
    webView.addJavascriptInterface(new JsBridge(this, webViewClient), "HimawariJSInterface");

    SharedPreferences.Editor editor = pref.edit();
    // Written on every start, so from the second launch on the intent URL is used instead of the
    // url_mypg page.
    editor.putBoolean("KEY_SKIP_LOGIN", true);
    editor.apply();

    // 戻るボタン
    findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // Offline, the button only shows the network error; online, it goes back in history,
            // or loads the url_app_login page when there is no history.
            if(!AppUtils.isNetworkConnected(v.getContext())) {
                showNetworkError();
                return;
            }
            if(webView.canGoBack()) {
                webView.goBack();
            } else {
                webView.loadUrl("https://www.mnote-app.example" + getString(R.string.url_app_login));
            }
        }
    });

    // When offline at startup, the page is not loaded and only the network error dialog shows.
    if(AppUtils.isNetworkConnected(relativeLayout.getContext())) {
      webView.loadUrl(url);
    } else {
      showNetworkError();
    }
  }

  private static boolean isSiteUrl(String url) {
    Uri uri = Uri.parse(url);
    // Both checks ignore case; a string without a scheme yields a null scheme, which fails the
    // first check.
    return "https".equalsIgnoreCase(uri.getScheme())
            && "www.mnote-app.example".equalsIgnoreCase(uri.getHost());
  }

  private void requestPseudoId() {
    new AccountIdTask(new PseudoIdCallback())
            .attachActivity(this)
            .execute(new String[]{"https://www.mnote-app.example/api/get_pseudo_id.php"});
  }

  private void openContentsUrl(String url) {
    Intent intent = new Intent(StartupActivity.this, ContentsBaseActivity.class);
    // The URL travels under INTENT_KEY_URL, the same extra key that onCreate reads; finishing
    // keeps this screen off the back stack.
    intent.putExtra("INTENT_KEY_URL", url);
    startActivity(intent);
    finish();
  }
}
