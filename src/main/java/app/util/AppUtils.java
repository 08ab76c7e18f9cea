/*
 * Static helpers for network state, a per-install device ID, picked or captured images, and stored
 * app data. The device ID and the child count read the "shared.pref" preferences file.
 * getChildCount decrypts the value that CryptoUtils.encrypt stored under KEY_CHILDREN_LIST. The
 * image savers share decodeImage and report failure with an empty string instead of an exception.
 */
package app.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import app.async.ResultCallback;
import app.exception.AppException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.or.dalnedor.mnote.R;

/**
 * アプリ共通の処理
 */
public class AppUtils {

    /**
     * ネットワークに接続されているか判定する.
     *
     * @param context コンテキスト
     * @return true : 接続されている
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network leaves info null, which counts as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 接続されていれば onSuccess(true)、なければ onFailure(false) を呼ぶ.
     */
    public static void checkNetwork(Context context, ResultCallback<Boolean> callback) {
        // The value passed mirrors which method runs, so callers can branch on onSuccess versus
        // onFailure alone.
        if (isNetworkConnected(context)) {
            callback.onSuccess(true);
        } else {
            callback.onFailure(false);
        }
    }

    /**
     * インストールごとに一度作る端末ID. "shared.pref" に保存し、以後は同じ値を返す.
     */
    public static String getDeviceUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("shared.pref", Context.MODE_PRIVATE);
        String uuid = prefs.getString("DEVICE_UUID", null);
        // A missing or empty value creates a new random UUID. apply updates the in-memory
        // preferences at once, so a later call in the same process reads the same ID even before
        // the disk write ends.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("DEVICE_UUID", uuid).apply();
        }
        return uuid;
    }

    /**
     * 選択画面が返したUri（ClipDataの全項目、またはdata）. 何も返さなかった場合はカメラの撮影先.
     */
    public static Uri[] getUris(Intent data, Uri cameraUri) {
        List<Uri> uris = new ArrayList<>();
        if (data != null) {
            // When ClipData is present it takes precedence: only its items are returned, in order,
            // and getData is not consulted.
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        // cameraUri is used only when nothing was picked; if cameraUri is itself null, the array
        // holds a single null.
        if (uris.isEmpty()) {
            uris.add(cameraUri);
        }
        return uris.toArray(new Uri[0]);
    }

    /**
     * 選択された画像のファイルパスを取得する. 結果にUriがない場合はカメラの撮影先.
     *
     * @throws AppException contentのUriの元にローカルファイルがない場合
     */
    public static String resolveFilePath(Context context, Intent data, Uri cameraUri) throws AppException {
        // Uses the intent's data Uri, or cameraUri when the intent or its data is absent; with
        // neither, the method returns null.
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            uri = cameraUri;
        }
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }

        String path;
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // "image:123" のIDでMediaStoreを引く
            String[] docId = DocumentsContract.getDocumentId(uri).split(":");
            // Taking the last element also covers an ID with no colon, because split then returns
            // the whole ID as the only element.
            path = queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + "=?", new String[]{docId[docId.length - 1]});
        } else {
            // Any other content Uri is asked directly for its DATA column.
            path = queryDataColumn(context, uri, null, null);
        }
        // An empty or null path, including one from a provider whose query failed, becomes
        // AppException naming the Uri.
        if (TextUtils.isEmpty(path)) {
            throw new AppException("No local file for " + uri);
        }
        return path;
    }

    @SuppressWarnings("deprecation")
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor; a null cursor is allowed because close is skipped
        // for null resources.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
            // Only the first row is read; an empty cursor or an absent column (index -1) yields
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (RuntimeException e) {
            // 読めないプロバイダはファイルなしとして扱う
        }
        return null;
    }

    /**
     * ファイルの内容をBase64（改行なし）にする. 読めない場合は空文字.
     */
    public static String encodeImageToBase64(Context context, Uri uri) {
        // Streams the content in 8 KB chunks into memory until read returns -1, then encodes the
        // whole buffer at once. Any IO or runtime failure, including a null stream, gives "".
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // NO_WRAP keeps the Base64 output on one line.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }

    /**
     * share-image-…:// のスキームの後ろのBase64を画像データに戻す. 戻せない場合は null.
     */
    private static byte[] decodeImage(String url) {
        // Everything up to and including the first "://" is skipped; the +3 steps over those three
        // characters.
        int index = url.indexOf("://");
        if (index < 0) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(url.substring(index + 3), Base64.DEFAULT);
            // An empty payload is treated like invalid Base64, so callers see a single failure
            // value, null.
            return bytes.length == 0 ? null : bytes;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * URLの画像をファイルに保存する. FileProviderで渡す画像は外部キャッシュ（file_paths）に、
     * LINEへパスで渡す画像（forLine）は他のアプリが読める共有の画像フォルダに保存する.
     *
     * @return 保存したファイルのパス. 失敗した場合は空文字.
     */
    public static String saveBase64Image(Activity activity, String url, boolean forLine) {
        byte[] bytes = decodeImage(url);
        if (bytes == null) {
            return "";
        }
        // forLine chooses the public Pictures folder; otherwise the app's external cache, which
        // can be null when external storage is unavailable.
        File dir = forLine
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : activity.getApplicationContext().getExternalCacheDir();
        // Creates the folder if it is missing; a null folder or a failed mkdirs returns "".
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return "";
        }
        // The file is named by the current time in milliseconds, for example 1500000000000.jpg.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            return "";
        }
        return file.getAbsolutePath();
    }

    /**
     * URLの画像を端末のギャラリー（MediaStore）に保存する.
     *
     * @return 保存した画像のUri. 失敗した場合は空文字.
     */
    public static String saveBase64ImageToGallery(Activity activity, String url) {
        byte[] bytes = decodeImage(url);
        if (bytes == null) {
            return "";
        }
        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        // Only a display name and MIME type are given; the media provider chooses where the row
        // goes and returns its content Uri.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A null Uri means the provider did not create the row, which is reported as "".
        if (uri == null) {
            return "";
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(bytes);
        } catch (IOException | RuntimeException e) {
            // Removes the inserted row so that a failed write does not leave an empty gallery
            // entry.
            resolver.delete(uri, null, null);
            return "";
        }
        return uri.toString();
    }

    /**
     * アプリがインストールされているか判定する.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flag 0 requests only basic package info; reaching the next line is enough to mean
            // the package is installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * ストアのアプリのページを開く.
     */
    public static void openMarketPage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        context.startActivity(intent);
    }

    /**
     * フッターのタブに対応するURL（パス）の文字列リソース.
     */
    public static int getUrlResId(int viewId) {
        // Three footer IDs map to their own URL strings; any other view ID falls through to
        // url_mypg.
        if (viewId == R.id.footer_growing_record) {
            return R.string.url_recgw;
        } else if (viewId == R.id.footer_health_record) {
            return R.string.url_reche;
        } else if (viewId == R.id.footer_other) {
            return R.string.url_news;
        }
        return R.string.url_mypg;
    }

    /**
     * JsBridge.sendChildList が保存した子供一覧（KEY_CHILDREN_LIST）の "children" 配列の件数.
     * 保存されていない、または読めない場合は 0.
     */
    public static int getChildCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("shared.pref", Context.MODE_PRIVATE);
        // decrypt returns null for a missing or unreadable value, which counts as zero children.
        String json = CryptoUtils.decrypt(prefs.getString("KEY_CHILDREN_LIST", null));
        if (TextUtils.isEmpty(json)) {
            return 0;
        }
        try {
            // Valid JSON without a "children" array counts as 0 because optJSONArray returns null;
            // text that is not a JSON object throws JSONException and also gives 0.
            JSONArray children = new JSONObject(json).optJSONArray("children");
            return children == null ? 0 : children.length();
        } catch (JSONException e) {
            return 0;
        }
    }
}
