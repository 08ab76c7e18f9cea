/*
 * Writes name=value pairs into the WebView cookie store, splits a cookie header string into a map,
 * and saves the cookies held for a URL under "cookie" in the "shared.pref" preferences.
 * SplashActivity reads that saved string back at launch, parses it and writes it into the store
 * again. Every write path picks one of two routes by API level: a flush on Lollipop and later, or
 * a CookieSyncManager start/stop/sync bracket on older versions.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.Collections;
import java.util.Map;

public class CookieUtils {

    /**
     * Each call sets exactly one pair. Key and value are joined as key=value with no escaping, so
     * the caller must supply text that is already valid for a cookie.
     */
    public static void setCookie(Context context, String url, String key, String value) {
        final CookieManager manager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            manager.setCookie(url, key + "=" + value);
            manager.flush();
        } else {
            // Before Lollipop the write is bracketed by startSync and stopSync, and then sync
            // pushes it to storage. This path needs the context to create the sync manager.
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();

            manager.setCookie(url, key + "=" + value);

            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    public static void setCookies(Context context, String url, Map<String, String> cookies) {
        // A null or empty map writes nothing and skips the flush or sync.
        if (cookies == null) return;
        if (cookies.isEmpty()) return;

        CookieManager manager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // All pairs are set first and then flushed once, rather than flushed once per cookie.
            for (String key : cookies.keySet()) {
                manager.setCookie(url, key + "=" + cookies.get(key));
            }
            manager.flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();

            for (String key : cookies.keySet()) {
                manager.setCookie(url, key + "=" + cookies.get(key));
            }

            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Returns an empty map for null or empty input. Each pair is split at its first '=', so
     * "t=x=y" gives key t and value x=y. A token with no '=' is dropped, and a repeated key keeps
     * its last value. Example: "a=1; b=2" gives {a=1, b=2}.
     */
    public static Map<String, String> parseCookies(String cookies) {
        if (TextUtils.isEmpty(cookies)) return new androidx.collection.ArrayMap<>();

        Map<String, String> result = new androidx.collection.ArrayMap<>();
        // Text without any ';' is treated as a single pair, so "a=1" gives {a=1} while "a" gives
        // an empty map.
        if (!cookies.contains(";")) {
            String[] kv = cookies.split("=", 2);
            if (kv.length == 2) {
                result.put(kv[0], kv[1]);
                return Collections.unmodifiableMap(result);
            } else {
                return new androidx.collection.ArrayMap<>();
            }
        }

        String[] tokens = cookies.split(";");
        for (String token : tokens) {
            // Trimming removes the space that follows each ';' in a cookie header; without it that
            // space would begin the key.
            String[] kv = token.trim().split("=", 2);
            if (kv.length == 2) {
                result.put(kv[0], kv[1]);
            }
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * Does nothing below Lollipop or when the store holds no cookies for the url. Otherwise it
     * overwrites any string saved earlier.
     */
    public static void persistCookie(Context context, String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Android 4.x 系ではとりあえず何もしない
            return;
        }

        // Android 5.x 以上の場合
        String cookies = CookieManager.getInstance().getCookie(url);
        if (TextUtils.isEmpty(cookies)) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("shared.pref", Context.MODE_PRIVATE);
        prefs.edit().putString("cookie", cookies).apply();
    }
}
