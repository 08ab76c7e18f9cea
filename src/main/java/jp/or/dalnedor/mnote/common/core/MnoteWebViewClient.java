/*
 * Intercepts WebView navigations and turns custom-scheme and mail/phone URLs into Android intents
 * or SDK share dialogs, while loading every other page in the WebView. Around each page load it
 * creates and shows a progress dialog in onPageStarted, then dismisses it in onPageFinished, where
 * it also persists cookies; the progressDialog field is the state those two callbacks share.
 * Navigation flows shouldOverrideUrlLoading → handleOverrideUrl → handleUrl → handleShareImage.
 * Load and SSL errors go to showLoadError. The URL-classification helpers strip the service origin
 * and compare the remaining path against string resources. Subclasses supply the dialog, host
 * activity, permission request and error display.
 */
package jp.or.dalnedor.mnote.common.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import app.util.AppUtils;
import app.util.CookieUtils;
import app.util.JsBridge;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import jp.or.dalnedor.mnote.BuildConfig;
import jp.or.dalnedor.mnote.R;

/**
 * WebViewClientの共通処理.
 */
public abstract class MnoteWebViewClient extends WebViewClient implements JsBridge.JsBridgeListener {
	private static final String TAG = MnoteWebViewClient.class.getSimpleName();
	// LINE
    private String lineAppPackage = "jp.naver.line.android";
	// Twitter
	private String twitterAppPackage = "com.twitter.android";
	// Instagram
	private String instagramAppPackage = "com.instagram.android";
	// Facebook
	private String facebookAppPackage = "com.facebook.katana";

	/**
	 * 進捗ダイアログ.
	 */
	private androidx.appcompat.app.AlertDialog progressDialog = null;

	/**
	 * [シェア]メール本文を取得.
	 *
	 * @param context Context
	 * @return String メール本文
	 */
	private String buildMailShareText(@NonNull Context context, String queryParameter) {
		// The three resource parts are concatenated in order; only the middle one is a format
		// string, filled with the shared id and the signup URL.
		StringBuilder text = new StringBuilder();
		String signup_url = "https://www.mnote-app.example/signup/share.html";
		text.append(context.getString(R.string.share_request_mail_body_information));
		text.append(context.getString(R.string.share_request_mail_body_account, queryParameter, signup_url));
		text.append(context.getString(R.string.share_request_mail_body_support_terminal));
		return text.toString();
	}

	/**
	 * [シェア]LINE本文を取得.
	 *
	 * @param context Context
	 * @return String LINE本文
	 */
	private String buildLineShareText(@NonNull Context context, String queryParameter) {
		// Same shape as the mail text, but with two parts and no supported-terminal section.
		StringBuilder text = new StringBuilder();
		String signup_url = "https://www.mnote-app.example/signup/share.html";
		text.append(context.getString(R.string.share_request_line_body_information));
		text.append(context.getString(R.string.share_request_line_body_account, queryParameter, signup_url));
		return text.toString();
	}


	/**
	 * 戻るボタンを表示するURLのリストを取得.
	 *
	 * @param context Context
	 * @return 戻るボタンを表示するURLのリスト
	 */
	private List<String> getDisplayBackList(@NonNull Context context) {
		return Arrays.asList(context.getResources().getStringArray(R.array.display_back_array));
	}


	/**
	 * [URL]URL のパスを取得.
	 *
	 * @param url String URL
	 * @return String URLのパス
	 */
	public String getUrlPath(String url) {
		String path = url.replace("https://www.mnote-app.example", "");
		int index = path.indexOf("?");
		if (path.contains("?")) {
			path = path.substring(0, index);
		}
		return path;
	}

	private boolean shouldShowProgress(Context context, String url) {
		// Unlike getUrlPath, the query is kept here. With a skip entry "/mypg/", both "/mypg/" and
		// "/mypg/index.php?x=1" suppress the dialog, but "/mypg/?x=1" still shows it.
		String path = url.replace("https://www.mnote-app.example", "");
		String[] skip = context.getResources().getStringArray(R.array.non_display_progress_array);
		for (String s : skip) {
			if (path.equals(s) || path.startsWith(s + "index.php")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * [URL]アプリ側で処理するURLを処理.
	 *
	 * @param view WebView
	 * @param url String URL
	 * @return boolean アプリ側で処理した場合：true　処理しない場合：false
	 */
	private boolean handleUrl(WebView view, String url) {
		// Every handled branch returns true, so the WebView does not load the URL itself; only the
		// final else returns false.
		if (url.startsWith("mailto:")) {
			// 端末に設定されているアプリで処理する
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			startActivityOrToast(view.getContext(), intent);

			// Stops any load already begun for the scheme URL so the WebView does not show an
			// error page for it.
			view.stopLoading();
		} else if (url.startsWith("tel:")) {
			// 端末に設定されているアプリで処理する
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivityOrToast(view.getContext(), intent);

			view.stopLoading();
		} else if (url.equals("https://www.mnote-app.example/service/")) {
			// ブラウザで開く
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// Returning true keeps this page out of the WebView, so it opens only in the external
			// app.
			view.getContext().startActivity(intent);
		} else if (url.startsWith(sharedScheme)) {

			// シェア画面遷移
			String captchaUrl = Uri.parse(url).getQueryParameter("shared_id");

			// getQueryParameter returns null when shared_id is absent; that value goes straight
			// into the account line of both texts.
			String body = this.buildMailShareText(view.getContext(), captchaUrl);
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setType("*/*");
			intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, view.getContext().getString(R.string.share_request_mail_title));
			intent.putExtra(Intent.EXTRA_TEXT, body);

            // The chooser wraps the mail intent; when the LINE package is installed, a LINE
            // deep-link intent is added as an extra entry through EXTRA_INITIAL_INTENTS.
            Intent shareIntent = Intent.createChooser(intent, view.getContext().getString(R.string.dialog_title_select));

            if (AppUtils.isPackageInstalled(view.getContext(), lineAppPackage)) {
                String lineShareMessage = this.buildLineShareText(view.getContext(), captchaUrl);
                try {
                    // Encodes the message so it fits as a path segment of the deep link. UTF-8 is
                    // a charset every Java platform must support, so the catch is not expected to
                    // run.
                    lineShareMessage = URLEncoder.encode(lineShareMessage, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // NOP.
                }
                Intent lineIntent = new Intent(Intent.ACTION_VIEW);
                lineIntent.setData(Uri.parse("line://msg/text/" + lineShareMessage));
                shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {lineIntent});
            }
			view.getContext().startActivity(shareIntent);

			view.stopLoading();
		} else if (url.startsWith("share-image-")) {
			// Stopped before the permission check, so the URL never loads whether or not the share
			// goes ahead.
			view.stopLoading();
			// Both read and write storage permissions must be granted. If either is missing, only
			// the request is made and true is returned, so the page must trigger the share again
			// after the grant.
			if (androidx.core.content.ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&& androidx.core.content.ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				// For a "share-image-" URL that matches none of the known prefixes, this returns
				// false.
				return this.handleShareImage(url);
			} else {
				this.requestStoragePermission();
			}
        } else {
            return false;
        }
        return true;
	}

	/**
	 * A device without an app for the intent (a tablet with no dialer, say) gets a toast.
	 */
	private void startActivityOrToast(Context context, Intent intent) {
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.toast_message_browser_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Dispatches on the URL prefix. Each app branch checks the install, saves the base64 image
	 * carried in the URL through AppUtils, and shows an error toast on an empty path. Every
	 * matched branch returns true even on failure.
	 */
	private boolean handleShareImage(String url) {
		Activity activity = getHostActivity();

		if (url.startsWith(downloadImageScheme)) {
			// The download branch checks no app and reports success or failure only by toast.
			String shareText = AppUtils.saveBase64ImageToGallery(activity, url);
			if (TextUtils.isEmpty(shareText)) {
				Toast.makeText(activity, R.string.toast_message_share_error, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, R.string.toast_message_share_success, Toast.LENGTH_SHORT).show();
			}
			return true;
		}

		if (url.startsWith(twitterImageScheme)) {
			if (!AppUtils.isPackageInstalled(activity, twitterAppPackage)) {
				AppUtils.openMarketPage(activity, twitterAppPackage);
				return true;
			}
			String path = AppUtils.saveBase64Image(activity, url, false);
			if (TextUtils.isEmpty(path)) {
				Toast.makeText(activity, R.string.toast_message_share_error, Toast.LENGTH_SHORT).show();
				return true;
			}
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");
			share.putExtra(Intent.EXTRA_TEXT, "#母子健康手帳アプリ #妊娠中 #マタニティ");
			// The authority must match the FileProvider declared for the app; the read grant lets
			// the target app open the content URI. setPackage limits the chooser to that one app.
			Uri contentUri = FileProvider.getUriForFile(activity, "jp.or.dalnedor.mnote.fileprovider", new File(path));
			share.putExtra(Intent.EXTRA_STREAM, contentUri);
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			share.setPackage(twitterAppPackage);
			activity.startActivity(Intent.createChooser(share, "共有"));
			return true;
		}

		if (url.startsWith(lineImageScheme)) {
			if (!AppUtils.isPackageInstalled(activity, lineAppPackage)) {
				AppUtils.openMarketPage(activity, lineAppPackage);
				return true;
			}
			// This branch is the only one that passes true as the third argument.
			String path = AppUtils.saveBase64Image(activity, url, true);
			if (TextUtils.isEmpty(path)) {
				Toast.makeText(activity, R.string.toast_message_share_error, Toast.LENGTH_SHORT).show();
				return true;
			}
			Intent share = new Intent(Intent.ACTION_VIEW);
			// The LINE branch hands over the raw file path in a deep link, not a content URI.
			share.setData(Uri.parse("line://msg/image/" + path));
			activity.startActivity(share);
			return true;
		}
		if (url.startsWith(instagramImageScheme)) {
			if (!AppUtils.isPackageInstalled(activity, instagramAppPackage)) {
				AppUtils.openMarketPage(activity, instagramAppPackage);
				return true;
			}
			String path = AppUtils.saveBase64Image(activity, url, false);
			if (TextUtils.isEmpty(path)) {
				Toast.makeText(activity, R.string.toast_message_share_error, Toast.LENGTH_SHORT).show();
				return true;
			}
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");
			Uri contentUri = FileProvider.getUriForFile(activity, "jp.or.dalnedor.mnote.fileprovider", new File(path));
			share.putExtra(Intent.EXTRA_STREAM, contentUri);
			// This branch grants write access to the content URI as well as read access.
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			share.setPackage(instagramAppPackage);
			activity.startActivity(Intent.createChooser(share, "共有"));
			return true;
		}

		if (url.startsWith(facebookImageScheme)) {
			if (!AppUtils.isPackageInstalled(activity, facebookAppPackage)) {
				AppUtils.openMarketPage(activity, facebookAppPackage);
				return true;
			}
			String path = AppUtils.saveBase64Image(activity, url, false);
			if (TextUtils.isEmpty(path)) {
				Toast.makeText(activity, R.string.toast_message_share_error, Toast.LENGTH_SHORT).show();
				return true;
			}

			File file = new File(path);
			Uri contentUri = FileProvider.getUriForFile(activity, "jp.or.dalnedor.mnote.fileprovider", file);
			// Uses the Facebook SDK ShareDialog instead of an intent; AUTOMATIC mode lets the SDK
			// choose how to present it.
			SharePhoto photo = new SharePhoto.Builder().setImageUrl(contentUri).build();
			SharePhotoContent content = new SharePhotoContent.Builder()
					.addPhoto(photo)
					.setShareHashtag(new ShareHashtag.Builder().setHashtag("#母子健康手帳アプリ").build())
					.build();

			new ShareDialog(activity).show(content, ShareDialog.Mode.AUTOMATIC);
			return true;
		}

		return false;
	}

	/**
	 * [アカウント]アカウントに関するページか判定.
	 *
	 * @param context Context
	 * @param url String URL
	 * @return boolean アカウントに関するページの場合：true　アカウントに関するページではない場合：false
	 */
	public boolean isAccountUrl(Context context, String url) {
		// Requires an exact path match, so a query string defeats every check except the
		// maintenance one, which matches by prefix.
		String path = url.replace("https://www.mnote-app.example", "");
		return (path.equals(context.getString(R.string.url_acnt))
				|| path.equals(context.getString(R.string.url_app_login))
				|| path.equals(context.getString(R.string.url_agreement))
				|| path.equals(context.getString(R.string.url_begin))
				|| path.equals(context.getString(R.string.url_select_account))
				|| path.equals(context.getString(R.string.url_tutl))
				|| path.equals(context.getString(R.string.url_ac_add))
				|| path.startsWith(context.getString(R.string.url_maintenance)));
	}

	/**
	 * [アカウント]アカウントに関連するページか判定.
	 *
	 * @param context Context
	 * @param url String URL
	 * @return boolean アカウントに関連するページの場合：true　アカウントに関連するページではない場合：false
	 */
	public boolean isAccountRelatedUrl(Context context, String url) {
		// Substring test on the full, unstripped URL, so a match can occur on any host. The
		// provisional-id scheme counts only as an exact match.
		return (url.contains(context.getString(R.string.url_acnt))
				|| url.contains(context.getString(R.string.url_app_login))
				|| url.contains(context.getString(R.string.url_begin))
				|| url.contains(context.getString(R.string.url_agreement))
				|| url.contains(context.getString(R.string.url_select_account))
				|| url.contains(context.getString(R.string.url_mypg_unreg))
				|| url.contains(context.getString(R.string.url_pseudo_login))
				|| url.contains("/signup/")
				|| url.equals(provisionalIdScheme));
	}

	/**
	 * Called in onPageStarted for each load that passes shouldShowProgress.
	 */
	public abstract androidx.appcompat.app.AlertDialog createProgressDialog();

	/**
	 * When true, the dialog is still created and stored but not shown; dismissDialog clears it
	 * either way.
	 */
	public abstract boolean isDialogSuppressed();

	/**
	 * 進捗ダイアログを閉じる.
	 */
	public void dismissDialog() {
		// After dismissing, the field is nulled so the next onPageStarted builds a fresh dialog.
		Dialog dialog = progressDialog;
		if (dialog != null) {
			if (dialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	public abstract BaseActivity getHostActivity();

	public abstract void requestStoragePermission();

	/**
	 * Receives either a WebView error code or an SslError primary error, which are separate sets
	 * of constants.
	 */
	public abstract void showLoadError(int errorCode);


	/**
	 * 初回表示判定に使うキーを取得.
	 *
	 * @param context Context
	 * @param url String URL
	 * @return String キー。該当しない場合：null
	 */
	public String getFirstDisplayKey(Context context, String url) {
		// The checks run in order and the first match wins. For example, a path under url_reche
		// that contains "/health/report" skips the health key and may still match url_recch. The
		// method returns null if nothing matches.
		String path = url.replace("https://www.mnote-app.example", "");
		if (path.startsWith(context.getString(R.string.url_recgw))) {
			return "KEY_FIRST_DISPLAY_GROWTH";
		}
		if (path.startsWith(context.getString(R.string.url_reche)) && !path.contains("/health/report")) {
			return "KEY_FIRST_DISPLAY_HEALTH";
		}
		if (path.startsWith(context.getString(R.string.url_recch))) {
			return "KEY_FIRST_DISPLAY_RECORD";
		}
		if (path.equals(context.getString(R.string.url_hosp_search))) {
			return "KEY_FIRST_DISPLAY_HOSPITAL_SEARCH";
		}
		if (path.equals(context.getString(R.string.url_mpif_add))) {
			return "KEY_FIRST_DISPLAY_MUNICIPALITY_ADD";
		}
		return null;
	}

	/**
	 * 戻るボタンを表示するページか判定.
	 *
	 * @param context Context
	 * @param url String URL
	 * @return boolean 表示する場合：true
	 */
	public boolean isInAppUrl(Context context, String url) {
		// Two external sites qualify by host substring alone. Otherwise the query-free path is
		// tested. matches() must cover the whole path, so "/record/12/" passes but
		// "/record/12/edit.php" passes only through the endsWith test.
		if (url.contains("kanagawa") && url.contains("humanbridge.net")) {
			return true;
		}
		if (url.contains("shr.hcei-secure.org")) {
			return true;
		}
		String path = getUrlPath(url);
		return getDisplayBackList(context).contains(path)
				|| path.matches("/record/([0-9]*)/")
				|| path.endsWith("w1.php")
				|| path.endsWith("edit.php")
				|| path.endsWith("regist.php");
	}

	/**
	 * 登録・シェア関連ページの表示可否を判定.
	 * 子供登録・シェアのページは登録数が0件でない場合のみ true.
	 *
	 * @param context Context
	 * @param url String URL
	 * @return boolean
	 */
	public boolean isSignupFlowUrl(Context context, String url) {
		// The congrats and cooperation paths are rejected first. && binds tighter than ||, so the
		// result is (path contains none of the four registration/share fragments) || childCount !=
		// 0. A share path with zero children gives false; with one child it gives true.
		String path = getUrlPath(url);
		if (path.contains(context.getString(R.string.url_chld_regist_congrats))) {
			return false;
		}
		if (path.contains(context.getString(R.string.url_cooperation))) {
			return false;
		}
		return !path.contains(context.getString(R.string.url_child_add))
				&& !path.contains(context.getString(R.string.url_baby_regist))
				&& !path.contains(context.getString(R.string.url_chld_regist))
				&& !path.contains(context.getString(R.string.url_shar))
				|| AppUtils.getChildCount(context) != 0;
	}

	/**
	 * 成長記録・健康記録のトップページか判定.
	 *
	 * @param context Context
	 * @param url String URL
	 * @return boolean
	 */
	public boolean isRecordGatewayUrl(Context context, String url) {
		// getUrlPath has already removed the query, so "?x" does not affect these four exact
		// forms.
		String path = getUrlPath(url);
		return path.equals(context.getString(R.string.url_recgw))
				|| path.equals(context.getString(R.string.url_recgw) + "index.php")
				|| path.equals(context.getString(R.string.url_reche))
				|| path.equals(context.getString(R.string.url_reche) + "index.php");
	}

	/**
	 * [メニュー]メニューを表示するページか判定.
	 *
	 * @param context Context
	 * @param url String URL
	 * @return boolean
	 */
	public boolean isMenuPageUrl(Context context, String url) {
		// The my-page and child-add paths need exact equality; the rest match by prefix.
		String path = getUrlPath(url);
		return path.equals(context.getString(R.string.url_mypg))
				|| path.equals(context.getString(R.string.url_child_add))
				|| path.startsWith(context.getString(R.string.url_baby))
				|| path.startsWith(context.getString(R.string.url_reche))
				|| path.startsWith(context.getString(R.string.url_apif))
				|| path.startsWith(context.getString(R.string.url_mpif))
				|| path.startsWith(context.getString(R.string.url_recgw))
				|| path.startsWith(context.getString(R.string.url_tdbc))
				|| path.startsWith(context.getString(R.string.url_news))
				|| path.startsWith(context.getString(R.string.url_shar));
	}

	/**
	 * Public and non-final, so subclasses can catch their own schemes here before delegating to
	 * handleUrl.
	 */
	public boolean handleOverrideUrl(WebView view, String url) {
		return this.handleUrl(view, url);
	}

	/**
	 * Empty JsBridge callbacks; subclasses that need them override these.
	 */
	@Override
	public void onChildListSaved() {
    }

	@Override
	public void onFooterAnimation() {
    }

	/**
	 * シェア依頼スキーム.
	 */
	protected String sharedScheme = "shared://?";
    /**
     * All image-share schemes start with "share-image-", which is what routes them from handleUrl
     * into handleShareImage.
     */
    protected String downloadImageScheme = "share-image-download://";

	protected String twitterImageScheme = "share-image-twitter://";
	protected String lineImageScheme = "share-image-line://";
	protected String instagramImageScheme = "share-image-instagram://";
	protected String facebookImageScheme = "share-image-facebook://";

    /**
	 * QRコード読み取りスキーム.
	 */
	protected String readQrScheme = "readqr://";

	/**
	 * 仮ID取得スキーム.
	 */
	protected String provisionalIdScheme = "mnote-provisional-id://";

	/**
	 * GoogleFit連携スキーム.
	 */
	protected String connectGoogleFitScheme = "connect-googlefit://";

	/**
	 * 健康測定値取得スキーム.
	 */
	protected String healthMeasurementsScheme = "health-measurements://";

	/**
	 * GoogleFitユーザー認証取り消しスキーム.
	 */
	protected String signOutGoogleFitScheme = "signout-googlefit://";

	/**
	 * Whether host is the service's own, the only one given the site's credential.
	 */
	static boolean isServiceHost(String host) {
		String serviceHost = Uri.parse("https://www.mnote-app.example").getHost();
		return serviceHost != null && serviceHost.equalsIgnoreCase(host);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		if (isServiceHost(host)) {
			// The build-config credentials go only to the service host. Other hosts get
			// WebViewClient's default, which cancels the request.
			handler.proceed(BuildConfig.SITE_AUTH_USER, BuildConfig.SITE_AUTH_PASSWORD);
		} else {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.N)
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		// Both overloads funnel into handleOverrideUrl, so interception behaves the same on old
		// and new API levels.
		String urlStr = request.getUrl().toString();
		return this.handleOverrideUrl(view, urlStr);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return this.handleOverrideUrl(view, url);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onReceivedError(WebView view,
								WebResourceRequest request,
								WebResourceError error) {
		// Only main-frame failures stop the load and show an error; failed subresources such as
		// images are ignored.
		if (request.isForMainFrame()) {
			view.stopLoading();
			this.showLoadError(error.getErrorCode());
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// This older overload carries no frame information, so every error is reported.
		view.stopLoading();
		this.showLoadError(errorCode);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		view.stopLoading();
		// The primary SSL error constant is passed on as the error code.
		this.showLoadError(error.getPrimaryError());
	}

    @Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

        // If a dialog is already showing, for example across a redirect, the method returns so
        // only one appears. A created but suppressed dialog is not showing, so it is replaced.
        if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				return;
			}
        }

        // On skip-listed pages no dialog is created, and any stored but unshown one is left in
        // place.
        if (this.shouldShowProgress(view.getContext(), url)) {
			this.progressDialog = createProgressDialog();
		} else {
			return;
		}

		if (!isDialogSuppressed()) {
			this.progressDialog.show();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {

		this.dismissDialog();

		// Cookies are persisted after each finished page, once the dialog has been dismissed.
		CookieUtils.persistCookie(view.getContext(), url);
	}
}
