/*
 * Handles the buttons of the load-error dialog; any button asks the host activity to dismiss its
 * pending dialog.
 */
package jp.or.dalnedor.mnote.common.core;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

    final ContentsWebViewClient client;

    RetryClickListener(ContentsWebViewClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        client.hostActivity.dismissPendingDialog();
    }
}
