/*
 * Shows the footer only while the last started URL is a signup-flow URL, and shows the
 * new-information badge only when the "UNREAD" preference is exactly 1.
 */
package jp.or.dalnedor.mnote.common.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import jp.or.dalnedor.mnote.R;

class FooterUpdateRunnable implements Runnable {

    final ContentsWebViewClient client;

    FooterUpdateRunnable(ContentsWebViewClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        int visibility = client.isSignupFlowUrl(client.hostActivity, client.currentUrl)
                ? View.VISIBLE
                : View.GONE;
        client.hostActivity.footerView.setVisibility(visibility);

        SharedPreferences pref = client.hostActivity.getSharedPreferences("shared.pref", Context.MODE_PRIVATE);
        // A missing value reads as 0, which hides the badge.
        int unreadValue = pref.getInt("UNREAD", 0);
        visibility = unreadValue == 1
                ? View.VISIBLE
                : View.GONE;
        client.hostActivity.findViewById(R.id.information_new).setVisibility(
                visibility);
    }
}
