/*
 * Runs first at launch. It saves the Firebase token, restores cookies saved by
 * CookieUtils.persistCookie into the WebView cookie store, then routes the launch intent. A share
 * deep link opens ContentsBaseActivity on the share page. An upload deep link carrying all three
 * ids opens ContentsBaseActivity on a page chosen from resource arrays. Every other launch goes to
 * StartupActivity, and each route starts the next activity with no transition and finishes this
 * one.
 */
package jp.or.dalnedor.mnote.common.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import app.util.CookieUtils;

import java.util.Collections;
import java.util.Map;

import jp.or.dalnedor.mnote.R;

/**
 * アプリ起動時の処理を行うActivityです。<br/>
 * 最初に行われる処理です。
 */
public class SplashActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Pairs a string array of keys with a typed array of resource ids by position; if the two
     * lengths differ, IllegalStateException is thrown. An entry with no resource id maps to 0. The
     * typed array is recycled in finally even when the check throws, and the returned map cannot
     * be modified.
     */
    private Map<String, Integer> loadResourceMap(int arrayResIdKey, int arrayResIdValue) {
        Map<String, Integer> resourceMap = new androidx.collection.ArrayMap<>();

        TypedArray drawables = getResources().obtainTypedArray(arrayResIdValue);
        try {
            String[] keys = getResources().getStringArray(arrayResIdKey);
            int[] values = new int[drawables.length()];
            for (int i = 0, length = values.length; i < length; i++) {
                values[i] = drawables.getResourceId(i, 0);
            }
            if (keys.length != values.length) {
                throw new IllegalStateException("Key Length and Value Length does not match.");
            }

            for (int i = 0; i < keys.length; i++) {
                resourceMap.put(keys[i], values[i]);
            }
        } finally {
            drawables.recycle();
        }

        return Collections.unmodifiableMap(resourceMap);
    }

    /**
     * Finds healthVal in health_key and formats the matching health_val string resource with
     * childId and pregnantVal, in that order. That means the resource text must take two format
     * arguments. An unknown value, or an entry mapped to 0, yields "/".
     */
    private String buildUploadUrl(String childId, String pregnantVal, String healthVal) {
        Map<String, Integer> healthMap = loadResourceMap(R.array.health_key, R.array.health_val);
        if (healthMap.containsKey(healthVal)) {
            int resId = healthMap.get(healthVal);
            if (resId != 0) {
                return getString(resId, childId, pregnantVal);
            }

        }
        return "/";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The token is stored only when it is non-empty; otherwise any value stored earlier is
        // kept.
        String token = FirebaseInstanceId.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            SharedPreferences prefs = getSharedPreferences("shared.pref", Context.MODE_PRIVATE);
            prefs.edit().putString("TOKEN", token).apply();
        }

        TextUtils.isEmpty("YOUR_APP_KEY");

        SharedPreferences prefs = getSharedPreferences("shared.pref", Context.MODE_PRIVATE);
        String cookies = prefs.getString("cookie", "");
        // Restores cookies only on Lollipop and later, matching persistCookie, which saves nothing
        // below that level.
        if (!TextUtils.isEmpty(cookies) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The scheme is stripped, so the cookies are set for the bare host name.
            String baseUrl = "https://www.mnote-app.example".replace("https://", "");
            CookieUtils.setCookies(this, baseUrl, CookieUtils.parseCookies(cookies));
        }


        Uri uri = getIntent().getData();
        if (uri != null) {
            String action = uri.getQueryParameter("action");
            if (!TextUtils.isEmpty(action)) {
                // The share route ignores all other query parameters and always opens the fixed
                // share page.
                if (action.equals("share")) {
                    Intent intent = new Intent(getApplication(), ContentsBaseActivity.class);
                    intent.putExtra("INTENT_KEY_URL", "https://www.mnote-app.example/share/id.php");
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                    return;
                } else if (action.equals("upload")) {
                    String childId = uri.getQueryParameter("child_id");
                    String pregnantVal = uri.getQueryParameter("pregnancy_id");
                    String healthVal = uri.getQueryParameter("health_id");

                    // All three parameters must be non-empty; otherwise the upload link falls
                    // through to the normal start.
                    if (!TextUtils.isEmpty(childId) && !TextUtils.isEmpty(pregnantVal) && !TextUtils.isEmpty(healthVal)) {
                        String actionUrl = buildUploadUrl(childId, pregnantVal, healthVal);
                        Intent intent = new Intent(getApplication(), ContentsBaseActivity.class);
                        // actionUrl is a path appended to the site host, so the "/" fallback opens
                        // the site root.
                        intent.putExtra("INTENT_KEY_URL", "https://www.mnote-app.example" + actionUrl);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                        return;
                    }
                }
            }
            // 無視して続行
        }
        // This is the default route, taken when there is no data URI, no action, an unknown action
        // or an incomplete upload link.
        Intent intent = new Intent(getApplication(), StartupActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

}
