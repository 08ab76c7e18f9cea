/*
 * Turns a page's request to open a new window into an external view intent. onCreateWindow
 * supplies a throwaway WebView; as soon as that view starts loading, its URL is sent out with
 * ACTION_VIEW and the view is torn down. When no app can take the URL, the subclass is told
 * through onPopupError, and BaseActivity answers with a toast.
 */
package jp.or.dalnedor.mnote.common.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.or.dalnedor.mnote.BuildConfig;

public abstract class PopupWebChromeClient extends WebChromeClient {

    /**
     * ポップアップ用のWebView。
     */
    private WebView popupWebView;

    /**
     * 新しいウィンドウのURLを外部のアプリで開く。
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog,boolean isUserGesture, Message resultMsg) {
        // The popup WebView is never added to a layout; it exists only to receive the new window's
        // first URL.
        popupWebView = new WebView(view.getContext());
        popupWebView.getSettings().setJavaScriptEnabled(true);
        popupWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                try {
                    // This runs on the first page start, so the popup never renders and the URL
                    // leaves the app here.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Reached when no installed app handles ACTION_VIEW for this URL.
                    onPopupError(url);
                } finally {
                    // Teardown runs whether or not an app took the URL, on this client's own popup:
                    // a later window may already have replaced popupWebView.
                    view.stopLoading();
                    view.setWebViewClient(null);
                    view.setWebChromeClient(null);
                    view.destroy();
                    if (popupWebView == view) {
                        popupWebView = null;
                    }
                }
            }
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Credentials go only to the service's own host, as in MnoteWebViewClient.
                if (MnoteWebViewClient.isServiceHost(host)) {
                    handler.proceed(BuildConfig.SITE_AUTH_USER, BuildConfig.SITE_AUTH_PASSWORD);
                } else {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }
        });

        // Passing the view through the transport and sending the message lets WebView load the new
        // window into it; returning true tells WebView that a window was created.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(popupWebView);
        resultMsg.sendToTarget();
        return true;
    }

  /**
   * 対象のブラウザが存在しない場合に通知される
   * @param url 対象のURL
   */
  public abstract void onPopupError(String url);
}
