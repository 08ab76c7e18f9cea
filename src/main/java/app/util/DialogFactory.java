/*
 * Builds the app's alert dialogs. Each one starts from a builder that createBuilder makes
 * non-cancelable, so back presses and outside touches never close it; only a button, a listener or
 * code can. Message dialogs pair a string resource with one button, or two in the exit
 * confirmation, while errorCodeDialog and unknownErrorDialog format a number into a shared
 * message. guideDialogForUrl maps a URL to a tutorial image and text and passes them to
 * guideDialog, which inflates a custom layout. Every method returns the dialog unshown, so the
 * caller must call show().
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import jp.or.dalnedor.mnote.R;
import jp.or.dalnedor.mnote.common.core.BarcodeActivity;
import jp.or.dalnedor.mnote.common.core.BaseActivity;

public class DialogFactory {

    /**
     * The listener is attached to the negative button, which carries the yes label. The positive
     * button carries the no label and has a null listener, so it only closes the dialog.
     */
    public static AlertDialog confirmExitDialog(BaseActivity activity, DialogInterface.OnClickListener listener) {
        final AlertDialog.Builder builder = createBuilder(activity);
        return builder.setTitle(R.string.dialog_title_confirm)
                .setMessage(R.string.dialog_message_app_finish)
                .setNegativeButton(R.string.dialog_button_yes, listener)
                .setPositiveButton(R.string.dialog_button_no, null)
                .create();
    }

    /**
     * Every dialog built in this class goes through here, so changing cancelability here changes
     * it for all of them.
     */
    private static AlertDialog.Builder createBuilder(Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        return builder;
    }

    /**
     * The single button runs the listener, and because the dialog is non-cancelable it is the only
     * way out. BarcodeActivity closes its screen from that listener.
     */
    public static AlertDialog noCameraPermissionDialog(BarcodeActivity activity, DialogInterface.OnClickListener listener) {
        final AlertDialog.Builder builder = createBuilder(activity);
        return builder.setMessage(R.string.dialog_message_no_camera_permission)
                .setPositiveButton(R.string.dialog_button_ok, listener)
                .create();
    }

    public static AlertDialog fileExtensionErrorDialog(BaseActivity activity) {
        final AlertDialog.Builder builder = createBuilder(activity);
        return builder.setMessage(R.string.dialog_message_file_extension_error)
                .setPositiveButton(R.string.dialog_button_yes, null)
                .create();
    }

    /**
     * Uses the same message format as errorCodeDialog but with the fixed code 999, and its yes
     * button only closes the dialog.
     */
    public static AlertDialog unknownErrorDialog(BaseActivity activity) {
        final AlertDialog.Builder builder = createBuilder(activity);
        final String message = activity.getString(R.string.dialog_message_error_with_code, 999);
        return builder.setMessage(message).setNegativeButton(R.string.dialog_button_yes, null).create();
    }

    public static AlertDialog googlePhotosErrorDialog(BaseActivity activity) {
        final AlertDialog.Builder builder = createBuilder(activity);
        return builder.setMessage(R.string.dialog_message_google_photos_error)
                .setPositiveButton(R.string.dialog_button_yes, null)
                .create();
    }


    /**
     * Shows the same message as networkRetryDialog, but its single button only closes the dialog
     * instead of running a retry listener.
     */
    public static AlertDialog networkErrorDialog(BaseActivity activity) {
        final AlertDialog.Builder builder = createBuilder(activity);
        return builder.setMessage(R.string.dialog_message_network_error)
                .setNegativeButton(R.string.dialog_button_yes, null)
                .create();
    }

    public static AlertDialog networkRetryDialog(BaseActivity activity, DialogInterface.OnClickListener listener) {
        final AlertDialog.Builder builder = createBuilder(activity);
        return builder.setMessage(R.string.dialog_message_network_error)
                .setNegativeButton(R.string.dialog_button_reload, listener)
                .create();
    }

    /**
     * BarcodeActivity passes a listener that resumes detection and then dismisses the dialog.
     */
    public static AlertDialog invalidQrDialog(BarcodeActivity activity, DialogInterface.OnClickListener listener) {
        final AlertDialog.Builder builder = createBuilder(activity);
        return builder.setMessage(R.string.dialog_message_qr_detect_invalid)
                .setPositiveButton(R.string.dialog_button_ok, listener)
                .create();
    }

    /**
     * The code is formatted into the message text, and the yes button runs the listener.
     * GraphActivity passes the web client's load error code here.
     */
    public static AlertDialog errorCodeDialog(BaseActivity activity, int errorCode, DialogInterface.OnClickListener listener) {
        final AlertDialog.Builder builder = createBuilder(activity);
        final String message = activity.getString(R.string.dialog_message_error_with_code, errorCode);
        return builder.setMessage(message).setPositiveButton(R.string.dialog_button_yes, listener).create();
    }

    public static AlertDialog updateDialog(BaseActivity activity, DialogInterface.OnClickListener listener) {
        final AlertDialog.Builder builder = createBuilder(activity);
        return builder.setTitle(R.string.dialog_title_update)
                .setMessage(R.string.dialog_message_update)
                .setPositiveButton(R.string.dialog_button_play_store, listener)
                .create();
    }

    /**
     * The url must not be null. The first four routes match by prefix, so pages beneath them get
     * the same guide; the last two need an exact match. Checks run in order and the first match
     * wins. Returns null when nothing matches, so callers must check before calling show().
     */
    public static AlertDialog guideDialogForUrl(String url, BaseActivity activity, View.OnClickListener listener) {
        if (url.startsWith(activity.getString(R.string.url_recgw))) {
            return guideDialog(activity, R.drawable.tutorial_growth, R.string.guide_growth_text, listener);
        } else if (url.startsWith(activity.getString(R.string.url_reche))) {
            return guideDialog(activity, R.drawable.tutorial_health, R.string.guide_health_text, listener);
        } else if (url.startsWith(activity.getString(R.string.url_recch))) {
            return guideDialog(activity, R.drawable.tutorial_record, R.string.guide_record_text, listener);
        } else if (url.startsWith(activity.getString(R.string.url_grgw))) {
            return guideDialog(activity, R.drawable.tutorial_graph, R.string.guide_graph_text, listener);
        } else if (url.equals(activity.getString(R.string.url_hosp_search))) {
            return guideDialog(activity, R.drawable.tutorial_hospital, R.string.guide_hospital_text, listener);
        } else if (url.equals(activity.getString(R.string.url_mpif_add))) {
            return guideDialog(activity, R.drawable.tutorial_municipality, R.string.guide_municipality_text, listener);
        }
        return null;
    }

    /**
     * The OK button belongs to the inflated layout, not to the builder's buttons. Since the dialog
     * is non-cancelable, it stays open unless okListener dismisses it.
     */
    public static AlertDialog guideDialog(BaseActivity activity, int imageResId, int textResId, View.OnClickListener okListener) {
        final AlertDialog.Builder builder = DialogFactory.createBuilder(activity);
        final LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.guide_dialog, null);
        builder.setView(view);

        final ImageView guideImage = view.findViewById(R.id.guide_image);
        final TextView guideText = view.findViewById(R.id.guide_text);
        final Button guideOkButton = (Button)view.findViewById(R.id.guide_ok_button);

        guideImage.setImageResource(imageResId);
        guideText.setText(textResId);
        guideOkButton.setOnClickListener(okListener);

        final AlertDialog dialog = builder.create();
        // The transparent window background removes the default dialog frame, so only the inflated
        // layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        return dialog;
    }

    /**
     * This dialog has no buttons and cannot be cancelled, so it stays until code dismisses it.
     * GraphActivity supplies it as its web client's progress dialog.
     */
    public static AlertDialog progressDialog(BaseActivity activity) {
        final AlertDialog.Builder builder = DialogFactory.createBuilder(activity);
        final LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.progress_dialog, null);
        builder.setView(view);

        return builder.create();
    }

}
