/*
 * Fetches text from the URL passed as the first execute argument and reads its "pseudo_id" field.
 * The outcome goes to the callback. doInBackground stores the failure reason in errorCode, and
 * onPostExecute later reads that field, so the two steps share this state.
 */
package app.async;

import android.text.TextUtils;

/**
 * サービスから仮IDを取得する
 */
public class AccountIdTask extends FetchTask<String> {

    /**
     * 応答がない（オフライン、200番以外）。
     */
    public static final String ERROR_NO_ANSWER = "E01";

    /**
     * 応答に仮IDがない。
     */
    public static final String ERROR_NO_ID = "E02";

    private final ResultCallback<String> callback;

    private String errorCode;

    public AccountIdTask(ResultCallback<String> callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        String json = fetchText(params[0], null);
        if (json == null) {
            errorCode = ERROR_NO_ANSWER;
            return null;
        }
        String pseudoId = parseJsonField(json, "pseudo_id");
        if (TextUtils.isEmpty(pseudoId)) {
            errorCode = ERROR_NO_ID;
            return null;
        }
        return pseudoId;
    }

    @Override
    protected void onPostExecute(final String pseudoId) {
        super.onPostExecute(pseudoId);
        // A null or empty result only comes from one of doInBackground's two early returns, and
        // each of those sets errorCode first, so onFailure always receives E01 or E02.
        if (TextUtils.isEmpty(pseudoId)) {
            callback.onFailure(errorCode);
        } else {
            callback.onSuccess(pseudoId);
        }
    }
}
