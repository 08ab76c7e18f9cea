/*
 * Drives BarcodeActivity with the camera permission granted and the preview surface created. It
 * then feeds barcodes through CameraSource.see as if the camera had seen them. A 16-character
 * alphanumeric code inside the detect area finishes the screen and returns the code as its result.
 * A malformed code shows a dialog, after which scanning goes on. Without Play Services installed,
 * no code is taken and a dialog shows. Denying the camera permission closes the screen through a
 * dialog.
 */
package jp.or.dalnedor.mnote.common.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.Barcode;
import jp.or.dalnedor.mnote.AppTest;
import jp.or.dalnedor.mnote.R;
import jp.or.dalnedor.mnote.common.view.BarcodePreView;

public class BarcodeActivityTest extends AppTest {

    /** The middle of the camera's 1280x960 frame, inside the detect area. */
    private static final Rect MIDDLE = new Rect(630, 470, 650, 490);

    /** The camera sees the barcode. */
    private static boolean camera(Barcode barcode) {
        return CameraSource.see(barcode);
    }

    /**
     * Grants CAMERA before start so no permission prompt intervenes. Registering a package named
     * com.google.android.gms with the shadow package manager makes Play Services present.
     * surfaceCreated is called by hand to start the preview.
     */
    private BarcodeActivity scanner(boolean playServices) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        if (playServices) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.google.android.gms";
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        BarcodeActivity activity = start(BarcodeActivity.class, null).get();
        ((BarcodePreView) activity.findViewById(R.id.barcode_view)).surfaceCreated(null);
        return activity;
    }

    @Test
    public void codeInsideDetectAreaReturnsIt() {
        BarcodeActivity activity = scanner(true);

        // A box from 0,0 to 10,10 lies outside the detect area: see returns true, yet the screen
        // stays open.
        assertTrue(camera(new Barcode("0123456789abcdeF", new Rect(0, 0, 10, 10))));
        assertFalse(activity.isFinishing());
        // The same code in the middle of the frame is accepted, and the screen finishes with
        // RESULT_OK and the Barcode extra.
        camera(new Barcode("0123456789abcdeF", MIDDLE));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Barcode barcode = shadowOf(activity).getResultIntent().getParcelableExtra("Barcode");
        assertEquals("0123456789abcdeF", barcode.rawValue);
    }

    @Test
    public void invalidCodeShowsDialogAndScanningResumes() {
        BarcodeActivity activity = scanner(true);

        camera(new Barcode("0123-456", MIDDLE));
        // The invalid-code dialog is posted to the main looper, hence idle before reading it.
        idle();
        assertEquals(activity.getString(R.string.dialog_message_qr_detect_invalid), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        camera(new Barcode("ABCDEFGHIJKLMNOP", MIDDLE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutPlayServicesTheCameraStaysOffAndADialogShows() {
        BarcodeActivity activity = scanner(false);

        // Without Play Services the code is not taken and the dialog mentions Google Play.
        camera(new Barcode("ABCDEFGHIJKLMNOP", MIDDLE));
        assertFalse(activity.isFinishing());
        assertTrue(dialogMessage().contains("Google Play"));
    }

    @Test
    public void cameraPermissionIsAskedAndDenialClosesScanner() {
        ActivityController<BarcodeActivity> controller = start(BarcodeActivity.class, null);
        BarcodeActivity activity = controller.get();
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Answers the screen's startup prompt with a denial; OK on the resulting dialog finishes
        // the screen.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.dialog_message_no_camera_permission), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
