/*
 * Fetches text from the URL passed as the first argument and reads its "version" field as
 * major.minor.patch. It compares that version with Version.current and returns one of four result
 * codes. onPostExecute sends the two codes for an understood answer (update or latest) to
 * onSuccess, and the rest to onFailure.
 */
package app.async;

import app.version.Version;

/**
 * ストアのバージョンを取得し、このアプリのバージョンと比較する
 */
public class AndroidVersionTask extends FetchTask<Integer> {

    /**
     * ストアに新しいバージョンがある。更新ダイアログを表示する。
     */
    public static final int CODE_UPDATE = 200;

    /**
     * このアプリが最新。
     */
    public static final int CODE_LATEST = 304;

    /**
     * 応答からバージョンを読めない。不明なエラーとして表示する。
     */
    public static final int CODE_UNKNOWN = 999;

    /**
     * 応答がない（オフライン、200番以外）。何も表示しない。
     */
    public static final int CODE_NO_ANSWER = -1;

    private final ResultCallback<Integer> callback;

    public AndroidVersionTask(ResultCallback<Integer> callback) {
        this.callback = callback;
    }

    /**
     * "major.minor.patch" を読む。読めない場合は null。
     */
    private static Version parseVersion(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.trim().split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            return new Version(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                    Integer.parseInt(parts[2]));
        } catch (IllegalArgumentException e) {
            // NumberFormatException and out-of-range parts alike.
            return null;
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        String json = fetchText(params[0], null);
        if (json == null) {
            return CODE_NO_ANSWER;
        }
        Version storeVersion = parseVersion(parseJsonField(json, "version"));
        if (storeVersion == null) {
            return CODE_UNKNOWN;
        }
        // Only a strictly newer store version means an update; an equal version, such as 1.2.3
        // against 1.2.3, or an older one gives CODE_LATEST.
        return storeVersion.compareTo(Version.current) > 0 ? CODE_UPDATE : CODE_LATEST;
    }

    @Override
    protected void onPostExecute(final Integer code) {
        super.onPostExecute(code);
        // CODE_NO_ANSWER (-1) and CODE_UNKNOWN (999) both go to onFailure, and the caller decides
        // what to show for each.
        if (code == CODE_UPDATE || code == CODE_LATEST) {
            callback.onSuccess(code);
        } else {
            callback.onFailure(code);
        }
    }
}
