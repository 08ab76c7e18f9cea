/*
 * Shows a camera preview that scans QR codes and returns a valid one to the calling activity.
 * onCreate starts scanning when camera permission is already held; otherwise it requests
 * permission with code 2, and onRequestPermissionsResult starts scanning if it is granted.
 * onResume checks Play services before restarting the camera, onPause stops the camera and
 * onDestroy releases it. Each detection pauses scanning: an invalid code shows a dialog whose OK
 * resumes scanning, and a valid one is returned as the Barcode extra with RESULT_OK.
 */
package jp.or.dalnedor.mnote.common.core;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.barcode.Barcode;

import app.util.DialogFactory;

import jp.or.dalnedor.mnote.R;
import jp.or.dalnedor.mnote.common.view.BarcodePreView;

/**
 * QRコード読み取り画面
 *
 */
public class BarcodeActivity extends androidx.appcompat.app.AppCompatActivity implements BarcodePreView.OnBarcodeListener {


	private BarcodePreView previewView;


	/**
	 * 画面を閉じる
	 */
	private void closeScreen() {
		// Finishes with a downward exit animation. The back button, the close button, the
		// denied-permission dialog and a successful scan all end here.
		finish();
		this.overridePendingTransition(0, R.anim.activity_down);
	}

	@Override
	public void onBarcodeDetected(final Barcode barcode) {
		// Pausing first keeps further detections from arriving while this one is handled or while
		// its dialog is open.
		previewView.pauseDetection();

		if (barcode == null) {
			showInvalidQrDialog();
			return;
		}

		final String mid = barcode.rawValue;
		// A value is accepted only when it is exactly 16 ASCII letters or digits. For example,
		// "abc123" or a 17-character value shows the invalid dialog instead.
		if (TextUtils.isEmpty(mid) || !mid.matches("^[0-9a-zA-Z]{16}$")) {
			showInvalidQrDialog();
			return;
		}

		Intent i = new Intent();
		i.putExtra("Barcode", barcode);
		setResult(Activity.RESULT_OK, i);

		closeScreen();
	}

	private void showInvalidQrDialog() {

		// The dialog is posted to the UI thread, so it works whichever thread delivers the
		// detection.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogFactory.invalidQrDialog(BarcodeActivity.this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						previewView.resumeDetection();
						dialog.dismiss();
					}
				}).show();
			}
		});
	}

	private void requestCameraPermission() {

		final String[] permissions = new String[]{ Manifest.permission.CAMERA };

		// Request code 2 must match the case handled in onRequestPermissionsResult.
		if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
			androidx.core.app.ActivityCompat.requestPermissions(this, permissions, 2);
		} else {
			androidx.core.app.ActivityCompat.requestPermissions(this, permissions, 2);
		}
	}

	@Override
	public void onBackPressed() {
		closeScreen();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode);

		previewView = (BarcodePreView)findViewById(R.id.barcode_view);

		if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			showLowStorageError();
		} else {
			requestCameraPermission();
		}

		findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeScreen();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		previewView.releaseCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		previewView.stopCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 2:
			// An empty result array, as when the request is interrupted, counts as a denial. The
			// denial dialog's only button closes the screen.
			if (grantResults.length != 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showLowStorageError();
			} else {
				DialogFactory.noCameraPermissionDialog(this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						closeScreen();
					}
				}).show();
			}
			return;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkPlayServices();
	}

	private void checkPlayServices() {
		final int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
		// Any result other than success shows Play services' own error dialog, passes it request
		// code 9001 and leaves the camera stopped.
		if (code != 0) {
			GoogleApiAvailability.getInstance().getErrorDialog(this, code, 9001).show();
		} else {
			previewView.restartCamera();
		}
	}

	/**
	 * スキャンの開始に失敗した場合、ストレージ容量不足のトーストを表示する。
	 */
	private void showLowStorageError() {
		// startScanning returns false on failure, and that failure is reported to the user as low
		// storage.
		if (!previewView.startScanning(this)) {
			Toast.makeText(this, R.string.dialog_message_low_storage_error, Toast.LENGTH_LONG).show();
		}
	}
}
