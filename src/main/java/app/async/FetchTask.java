/*
 * Base class for background tasks that download text over HTTPS and read fields out of JSON
 * replies. A subclass's doInBackground calls fetchText, which opens a GET connection with the
 * Basic credential and an optional cookie, reads the whole body, and gives null on any I/O
 * failure. parseJsonField then pulls one top-level field out of that text. attachActivity must run
 * before execute, because onPreExecute shows the progress dialog it stores and onPostExecute
 * dismisses it.
 */
package app.async;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;

import app.util.DialogFactory;
import jp.or.dalnedor.mnote.BuildConfig;
import jp.or.dalnedor.mnote.common.core.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ウェブリソースを読み込むタスクの基底クラス
 */
public abstract class FetchTask<T> extends AsyncTask<String, Integer, T> {

    /**
     * Null when no activity was attached or the activity was already finishing; both callbacks
     * then skip the dialog.
     */
    private AlertDialog dialog;

    /**
     * Only configures the connection; nothing is sent until connect or getInputStream is called.
     */
    private HttpsURLConnection openConnection(final String url, final String cookie)
            throws IOException {

        URL network_url = new URL(url);
        HttpsURLConnection conn = (HttpsURLConnection) network_url.openConnection();

        // Every request carries the site's Basic credential, set by the build (BuildConfig).
        // NO_WRAP keeps the encoded value on one line, as a header value requires.
        conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(
                (BuildConfig.SITE_AUTH_USER + ":" + BuildConfig.SITE_AUTH_PASSWORD).getBytes(),
                Base64.NO_WRAP));

        // A null or empty cookie adds no Cookie header at all.
        if (!TextUtils.isEmpty(cookie)) {
            conn.addRequestProperty("Cookie", cookie);
        }
        conn.setRequestMethod("GET");

        return conn;
    }

    /**
     * Returns the body with its line breaks removed, since readLine strips them and nothing adds
     * them back; a reply of the two lines {"a": and 1} comes back as {"a":1}. Gives null for an
     * empty URL or any IOException.
     */
    protected String fetchText(final String urlString, final String cookie) {
        if (TextUtils.isEmpty(urlString)) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        HttpsURLConnection conn = null;
        BufferedReader br = null;

        try {
            conn = openConnection(urlString, cookie);

            conn.connect();
            // getInputStream throws IOException for status codes of 400 and above, so only
            // successful replies reach the read loop.
            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();

        } catch (IOException ex) {
            // 200番以外                   onFailureで検知できます。
            // UnknownHostException       onFailureで検知できます。
            // SocketTimeoutException     onFailureで検知できます。

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        // Reached only through the catch block, since the try returns on success.
        return null;
    }

    /**
     * 指定されたキーに対応する値を検出する。（キーは一意であることが前提）
     * 取得できた値は文字列として変換する。
     *
     * @param json JSON形式の文字列
     * @param key  フィールド名
     * @return キーに対応する値。なければ null。
     */
    protected String parseJsonField(final String json, final String key) {

        if (TextUtils.isEmpty(key)) {
            return null;
        }

        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            // Only top-level keys are searched; malformed JSON or a missing key throws
            // JSONException and so gives null.
            JSONObject params = new JSONObject(json);
            Object value = params.get(key);

            if (value instanceof String) {
                return (String) value;
            } else {
                // Other values become text: the number 3 gives "3", true gives "true", JSON null
                // gives "null", and a nested object gives its JSON text.
                return String.valueOf(value);
            }
        } catch (JSONException ex) {
            return null;
        }
    }

    /**
     * Returns this so the call can be chained before execute, as in
     * attachActivity(activity).execute(url); a finishing activity gets no dialog.
     */
    public FetchTask<T> attachActivity(BaseActivity activity) {
        if (activity.isFinishing()) {
            this.dialog = null;
        } else {
            this.dialog = DialogFactory.progressDialog(activity);
        }
        return this;
    }

    @Override
    protected void onPostExecute(final T aVoid) {
        // Subclasses that override this must call super, as HasNewVersionTask does, or the dialog
        // stays open.
        super.onPostExecute(aVoid);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        if (dialog != null) {
            dialog.show();
        }
    }

}
