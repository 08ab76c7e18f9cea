/*
 * Receives calls from page JavaScript in a WebView. One call stores the child list, and values
 * read from it, in the "shared.pref" preferences; the other forwards a footer animation request.
 * Both report to the JsBridgeListener given at construction. GraphActivity registers the bridge
 * under the name HimawariJSInterface, with its web client as the listener.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web画面からのJavaScriptInterface呼び出しクラス
 *
 */
public class JsBridge {

    private Context context;
    private JsBridgeListener callback;

    public JsBridge(Context applicationContext, JsBridgeListener callback) {
        this.context = applicationContext;
        this.callback = callback;
    }

    /**
     * Web画面から渡された子供一覧のJSONを保存し、含まれる自治体名・各フラグをプリファレンスに書き込む。
     * @param requestedURL 子供一覧のJSON文字列
     */
    @android.webkit.JavascriptInterface
    public void sendChildList(String requestedURL) {
        // The raw argument is stored through CryptoUtils.encrypt under KEY_CHILDREN_LIST before
        // any parsing, so it is saved even when it is not valid JSON.
        SharedPreferences prefs = context.getSharedPreferences("shared.pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("KEY_CHILDREN_LIST", CryptoUtils.encrypt(requestedURL));

        JSONObject json;
        try {
            json = new JSONObject(requestedURL);
            // Each field is copied only when it is present and non-null; a missing field keeps
            // whatever value was stored earlier.
            if (json.has("municipalityName") && !json.isNull("municipalityName")) {
                editor.putString("KEY_MUNUCIPALITY_NAME", json.getString("municipalityName"));
            }
            if (json.has("unreadFlag") && !json.isNull("unreadFlag")) {
                editor.putInt("UNREAD", json.getInt("unreadFlag"));
            }
            if (json.has("sharedFlag") && !json.isNull("sharedFlag")) {
                editor.putInt("SHARED", json.getInt("sharedFlag"));
            }
            if (json.has("cooperationStatus") && !json.isNull("cooperationStatus")) {
                editor.putInt("COOPERATION", json.getInt("cooperationStatus"));

            }
        } catch (JSONException e) {
            // This block runs on a parse error or on a non-numeric flag. The municipality name
            // becomes empty, UNREAD becomes 0 and SHARED becomes 1, while COOPERATION keeps its
            // old value. Any puts made before the error stay in the same edit.
            editor.putString("KEY_MUNUCIPALITY_NAME", "");
            editor.putInt("UNREAD", 0);
            editor.putInt("SHARED", 1);
        }
        editor.apply();


        // The callback runs after apply, so the listener already sees the new values in memory
        // even if the disk write is still pending.
        callback.onChildListSaved();
    }

    @android.webkit.JavascriptInterface
    public void startFooterAnimation() {
        callback.onFooterAnimation();
    }

    public interface JsBridgeListener {
        void onChildListSaved();
        void onFooterAnimation();
    }
}
