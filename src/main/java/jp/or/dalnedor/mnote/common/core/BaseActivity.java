/*
 * Shared base for the app's WebView screens. It sets up a WebView (JavaScript on, multi-window
 * popups routed to PopupWebChromeClient, no cache, an extended user agent), wraps permission and
 * preference checks, and manages dialogs. At most one dialog is registered in pendingDialog
 * through showDialog, which dismisses the previous one first. isDialogShowing lets the error and
 * update paths skip while that dialog is up, and the help popup in guideDialog is tracked on its
 * own. Each onResume clears the paused and touch-block flags and starts a store version check,
 * whose VersionCheckCallback shows an update or error dialog only while the activity is resumed
 * and alive.
 */
package jp.or.dalnedor.mnote.common.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.async.AndroidVersionTask;
import app.async.ResultCallback;
import app.util.AppUtils;
import app.util.DialogFactory;

import jp.or.dalnedor.mnote.R;

/**
 * Base for WebView screens. It tracks one registered dialog (pendingDialog) apart from the help
 * popup (guideDialog) and checks the store version on every resume.
 */
public abstract class BaseActivity extends AppCompatActivity {

  /**
   * タイムアウト遅延短
   */
  protected final int delayShort = 3 * 1000;
  /**
   * タイムアウト遅延中
   */
  protected final int delayMedium = 4 * 1000;
  /**
   * タイムアウト遅延長
   */
  protected final int delayLong = 9 * 1000;

  /**
   * 画像ピック時リクエストコード
   *
   */
  protected final int requestCodeImage = 1;
  /**
   * 画像ファイルの拡張子
   *
   */
  protected final String imageExtension = ".jpg";
  /**
   * 画像ピック時のMIMEタイプ
   *
   */
  protected final String imageMimeType = "image/*";

  /**
   * Help popup from showPopupOnce; it is kept apart from pendingDialog, so dismissPendingDialog
   * and onPause never close it.
   */
  private AlertDialog guideDialog;
  /**
   * The one registered dialog; set by showDialog and by VersionCheckCallback, and cleared by
   * dismissPendingDialog.
   */
  private AlertDialog pendingDialog;
  /**
   * True between onPause and onResume; version check results that arrive in that window are
   * dropped.
   */
  private boolean paused;
  /**
   * Set when the update dialog sends the user to the store, so touches are swallowed until
   * onResume or the next version result clears it.
   */
  private boolean touchBlocked;

  protected void dismissPendingDialog() {
    if (pendingDialog == null) {
      // まだ表示されていない場合
      return;
    }
    if (pendingDialog.isShowing()) {
      // 表示されている場合のみ閉じる
      pendingDialog.dismiss();
    }
    // The field is cleared even when the dialog was already hidden, so the next showDialog starts
    // with nothing registered.
    pendingDialog = null;
  }

  public void dismissAlertDialog() {
    // Unlike dismissPendingDialog, the field is only cleared when the popup is showing; a hidden
    // popup stays referenced.
    if(guideDialog != null && guideDialog.isShowing()) {
      guideDialog.dismiss();
      guideDialog = null;
    }
  }

  protected void setupWebView(View layout, int viewId) {
    SharedPreferences pref = getSharedPreferences("shared.pref", MODE_PRIVATE);

    // 動的なwebViewはここで設定
    WebView webView = layout.findViewById(viewId);
    // setting for web view(Twitter Button)
    webView.setWebChromeClient(new PopupWebChromeClient() {
      @Override
      public void onPopupError(String url) {
        if (!isFinishing() && !isDestroyed()) {
          Toast.makeText(BaseActivity.this, R.string.toast_message_browser_error, Toast.LENGTH_SHORT)
              .show();
        }
      }
    });

    // StartupActivity's JavaScript interface depends on this. With multiple windows enabled,
    // window-opening links reach PopupWebChromeClient.onCreateWindow, and bypassing the cache
    // makes each load go to the network.
    webView.getSettings().setJavaScriptEnabled(true);
    // setting for web view(Twitter Button)
    webView.getSettings().setSupportMultipleWindows(true);
    // キャッシュを使用しない
    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

    // デバイスIDとトークンを含む独自のUAを設定する
    String userAgent = webView.getSettings().getUserAgentString();
    // Appends an app tag, the device UUID and the stored TOKEN preference (empty when never
    // saved), so every request from this WebView carries them in its user agent.
    userAgent += " boshi-techoApp/1.6.11 deviceId[" + AppUtils.getDeviceUuid(this) + "] deviceToken[" + pref.getString("TOKEN", "") + "]";
    webView.getSettings().setUserAgentString(userAgent);
  }

  /**
   * 連携機能が有効かを判定する.
   *
   * @return 有効無効
   */
  protected boolean isCooperationEnabled() {
    SharedPreferences pref = getSharedPreferences("shared.pref", MODE_PRIVATE);
    // The flag is stored as an int and only 1 counts; a missing key reads as 0, so the default is
    // disabled.
    return pref.getInt("COOPERATION", 0) == 1;
  }

  /**
   * 指定されたパーミッションが割り当てられていないか判定する.
   *
   * @param permission パーミッション
   * @return true : 許可されていない
   */
  protected boolean isPermissionDenied(final String permission) {
    return ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED;
  }

  /**
   * 配列に指定されたパーミッションが全て許可されているか.
   *
   * @param permissions パーミッションの配列
   * @return true : 全て許可されている
   */
  protected boolean hasAllPermissions(final String[] permissions) {
    // Stops at the first denied permission; an empty array leaves result true.
    boolean result = true;
    for (String permission : permissions) {
      if (isPermissionDenied(permission)) {
        result = false;
        break;
      }
    }
    return result;
  }

  /**
   * ダイアログが表示中かどうかを返す.
   */
  protected boolean isDialogShowing() {
    // Only pendingDialog counts here. The help popup in guideDialog never blocks other dialogs.
    return pendingDialog != null && pendingDialog.isShowing();
  }

  /**
   * 表示するダイアログを登録する.
   *
   * @param dialog ダイアログ
   * @return 引数として渡されたダイアログ
   */
  protected AlertDialog showDialog(AlertDialog dialog) {
    // 既にダイアログが表示されている場合は閉じる
    dismissPendingDialog();

    // The dialog is only registered here, not shown; callers chain show() on the returned value,
    // as showNetworkError does.
    pendingDialog = dialog;
    return pendingDialog;
  }

  /**
   * ヘルプ用ポップアップの表示
   * @param key キーとして使用。
   * @param url URL取得用（POPUPの内容を取得するための情報）
   */
  public void showPopupOnce( String key, String url ) {

    final SharedPreferences prefs = getSharedPreferences("shared.pref", MODE_PRIVATE);
    // The key defaults to true, so the popup shows on each call until its dismiss listener stores
    // false. For example, the first call with a new key shows it, and after it is closed every
    // later call returns here.
    if(!prefs.getBoolean(key,true)) {
      return;
    }
    guideDialog = DialogFactory.guideDialogForUrl(url.replace("https://www.mnote-app.example", ""), this, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismissAlertDialog();
        }
      });
    // The factory may return null; then nothing is shown and no listener is attached, so a later
    // call with the same key tries again.
    if(guideDialog == null){
      return;
    }
    guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          // The key is marked only on dismiss, so a popup closed by any route, including the close
          // button through dismissAlertDialog, counts as seen.
          prefs.edit().putBoolean(key,false).apply();
        }
      });
    guideDialog.show();

    // The window size is set after show(). On a 1080x1920 display the popup becomes 972x1728
    // pixels.
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    android.view.WindowManager.LayoutParams layoutParams = guideDialog.getWindow().getAttributes();
    double widthRate = 0.9;
    double heightRate = 0.9;
    layoutParams.width = (int) (metrics.widthPixels * widthRate);
    layoutParams.height = (int) (metrics.heightPixels * heightRate);
    guideDialog.getWindow().setAttributes(layoutParams);
  }

  /**
   * ネットワークエラー表示
   */
  public void showNetworkError() {
    // While the registered dialog is up nothing new is shown, so repeated network failures yield a
    // single dialog.
    if (isDialogShowing()) {
      // ダイアログが表示中の場合は終了
      return;
    }

    AlertDialog dialog = DialogFactory.networkErrorDialog(this);
    showDialog(dialog).show();
  }

  /**
   * touchBlockedの間はタッチ操作を無効にする処理
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // Returning false without calling super drops the event before any view receives it.
    if (touchBlocked) {
      return false;
    }

    return super.dispatchTouchEvent(event);
  }

  /**
   * アクティビティ遷移アニメーション無効
   */
  @Override
  public void finish() {
    // Passing 0 for both animations removes the exit transition; the call follows super.finish so
    // that it applies to this finish.
    super.finish();

    // アクティビティ遷移アニメーション無効
    overridePendingTransition(0, 0);
  }

  @Override
  public void onBackPressed() {
    if (isFinishing()) {
      // 多重押しにより多重ダイアログ表示抑止
      return;
    }
    // This dialog is not registered through showDialog, so it neither counts for isDialogShowing
    // nor closes in onPause; only its confirm button finishes the activity.
    DialogFactory.confirmExitDialog(this,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            finish();
          }
        }).show();
  }

  /**
   * 画面回転時
   *
   * <pre>
   * 画面を縦向きに固定する
   * </pre>
   *
   * @param newConfig 回転後の画面状態
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    @SuppressWarnings("deprecation")
    int mDisplayRotation = wm.getDefaultDisplay().getRotation();

      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  @Override
  protected void onPause() {
    super.onPause();
    paused = true;
    // Dialogs registered through showDialog close when the activity leaves the foreground; the
    // help popup stays open.
    dismissPendingDialog();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
    if ( requestCode == requestCodeImage ) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

      }
    }
  }

  /**
   * ストアバージョンチェック結果の表示
   */
  public class VersionCheckCallback implements ResultCallback<Integer> {

    @Override
    public void onSuccess(Integer verCode) {
      // Results that arrive after onPause or while the activity is closing are dropped, so no
      // dialog is built for a screen that is hidden or gone.
      if (paused || isFinishing() || isDestroyed()) {
        return;
      }
      if (isDialogShowing()) {
        // ダイアログが表示中の場合は終了
        return;
      }
      // Any block left over from an earlier store trip is lifted once a result arrives while the
      // screen is resumed.
      touchBlocked = false;

      // Only the update code shows a dialog; any other success code leaves the screen as it is.
      if (verCode == AndroidVersionTask.CODE_UPDATE) {
        // Assigned before showDialog. Because this dialog is not showing yet, dismissPendingDialog
        // inside showDialog only clears the field, and showDialog then registers it again.
        pendingDialog = DialogFactory.updateDialog(BaseActivity.this,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Touches are blocked before the store opens, so the screen behind stays inert
                // until onResume.
                touchBlocked = true;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=jp.or.dalnedor.mnote"));
                startActivity(intent);
              }
            });
        showDialog(pendingDialog).show();
        // The button is looked up after show() because an AlertDialog creates its buttons when
        // shown; this keeps the label's own casing.
        pendingDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
      }
    }

    @Override
    public void onFailure(Integer errorCode) {
      if (paused || isFinishing() || isDestroyed()) {
        return;
      }
      // Only CODE_UNKNOWN shows an error; other failure codes are ignored.
      if (errorCode == AndroidVersionTask.CODE_UNKNOWN) {
        if (isDialogShowing()) {
          // ダイアログが表示中の場合は終了
          return;
        }
        AlertDialog dialog = DialogFactory.unknownErrorDialog(BaseActivity.this);
        showDialog(dialog).show();
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    paused = false;
    touchBlocked = false;

    // Runs on every resume, so coming back from the store or another app checks the version again;
    // StartupActivity also starts a check after each page load.
    new AndroidVersionTask(new VersionCheckCallback())
        .execute(new String[]{"https://www.mnote-app.example/app/get_appstore_version.json"});
  }
}
