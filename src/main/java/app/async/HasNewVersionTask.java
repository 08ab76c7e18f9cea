/*
 * Fetches a fixed version JSON file in the background and reports the outcome through a
 * ResultCallback. The check counts as positive whenever the body is non-empty, and the content is
 * not parsed. onPostExecute dismisses the dialog through super, then calls onSuccess with true or
 * onFailure with false.
 */
package app.async;

import android.text.TextUtils;

/**
 * 新バージョンが存在するかチェックする
 */
public class HasNewVersionTask extends FetchTask<Boolean> {

    private ResultCallback<Boolean> callback;

    public HasNewVersionTask(ResultCallback<Boolean> callback) {
        this.callback = callback;
    }

    private boolean checkNewVersion() {
        String text = fetchText(
                "https://www.mnote-app.example/app/get_appstore_version.json",
                "");

        return !TextUtils.isEmpty(text);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return checkNewVersion();
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        if (result) {
            callback.onSuccess(result);
        } else {
            callback.onFailure(result);
        }
    }

}
