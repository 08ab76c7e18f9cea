/*
 * Shows a rear-camera preview and reports QR codes whose on-screen box lies wholly inside the
 * layout's detect_area view. startScanning only builds the detector and CameraSource. The camera
 * starts in startCameraIfReady once cameraReady (set by restartCamera through setCameraSource) and
 * surfaceReady (set by surfaceCreated) are both true, whichever comes last, so a working scan
 * needs startScanning, then restartCamera, with the surface created before or after.
 * pauseDetection and resumeDetection only toggle a flag that the detector callback checks;
 * stopCamera keeps the source for a restart, while releaseCamera discards it.
 */
package jp.or.dalnedor.mnote.common.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

import jp.or.dalnedor.mnote.R;

public class BarcodePreView extends RelativeLayout implements SurfaceHolder.Callback {
    public interface OnBarcodeListener {
        void onBarcodeDetected(Barcode barcode);
    }

    /**
     * Set when a source is handed over and cleared once it starts, so a later surfaceCreated does
     * not start it again unless restartCamera runs again.
     */
    private boolean cameraReady = false;
    private boolean surfaceReady = false;
    /**
     * While true, frames still flow but the detector callback drops their results.
     */
    private boolean paused = false;
    private CameraSource cameraSource;
    private SurfaceView surfaceView;

    public BarcodePreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * プレビュー画像の表示領域とバーコードの表示領域を比較し、
     * バーコードが"検知領域"に含まれている時にtrueを返す。
     *
     * @param barcodeDisplayRect カメラ解像度に応じた座標系でのバーコード表示領域
     */
    private boolean isInsideDetectArea(Rect barcodeDisplayRect) {
        Rect detectRect = new Rect();
        findViewById(R.id.detect_area).getGlobalVisibleRect(detectRect);

        // カメラの解像度を表示座標系に変換
        int cameraWidth = cameraSource.getPreviewSize().getWidth();
        float widthScale = (float)surfaceView.getWidth() / cameraWidth;
        int cameraHeight = cameraSource.getPreviewSize().getHeight();
        float heightScale = (float)surfaceView.getHeight() / cameraHeight;
        Rect surfaceRect = new Rect();
        surfaceView.getGlobalVisibleRect(surfaceRect);
        // Example: preview width 1280 and surface width 640 give widthScale 0.5, so a box left of
        // 400 maps to 200 plus surfaceRect.left, in the same screen coordinates as detectRect.
        barcodeDisplayRect = new Rect(
            (int)(barcodeDisplayRect.left * widthScale) + surfaceRect.left,
            (int)(barcodeDisplayRect.top * heightScale) + surfaceRect.top,
            (int)(barcodeDisplayRect.right * widthScale) + surfaceRect.left,
            (int)(barcodeDisplayRect.bottom * heightScale) + surfaceRect.top
        );

        // contains needs the whole box inside detect_area; a code straddling its edge is not
        // reported.
        return detectRect.contains(barcodeDisplayRect);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.barcode_preview, this);
        surfaceView = findViewById(R.id.preview);
        surfaceView.getHolder().addCallback(this);
    }

    private void setCameraSource(CameraSource source) throws IOException {
        // Passing null stops the current source; a non-null one, which restartCamera passes back
        // unchanged, is marked ready and starts only if the surface exists.
        if (source == null && cameraSource != null) {
            cameraSource.stop();
        }
        cameraSource = source;

        if (cameraSource != null) {
            cameraReady = true;
            startCameraIfReady();
        }
    }

    private void startCameraIfReady() throws IOException {
        if (cameraReady && surfaceReady) {
            // A fresh start always resumes detection, undoing any earlier pauseDetection.
            paused = false;
            cameraSource.start(surfaceView.getHolder());
            cameraReady = false;
        }
    }

    public boolean startScanning(OnBarcodeListener listener) {
        Context context = getContext();
        
        // QRコード(256)を検出する検出器を作成
        BarcodeDetector barcodeDetector =
            new BarcodeDetector.Builder(context)
            .setBarcodeFormats(Barcode.QR_CODE)
            .build();
        

        // Each QR code in a frame's results that lies inside the detect area gets its own listener
        // call, so two codes in one frame mean two calls.
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            
            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                if (paused) return;

                for (int i = 0; i < detections.getDetectedItems().size(); i++) {
                    int key = detections.getDetectedItems().keyAt(i);
                    Barcode barcode = detections.getDetectedItems().get(key);

                    if (isInsideDetectArea(barcode.getBoundingBox())) {
                        if (listener != null)
                            listener.onBarcodeDetected(barcode);
                    }
                }
            }

            @Override
            public void release() {
            }
        });

        // 検出器が使用不可でストレージ不足の場合は開始しない
        if (!barcodeDetector.isOperational()) {
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // With a null receiver this only returns the sticky storage-low broadcast, which is
            // non-null while storage is low; a non-operational detector with enough storage still
            // goes ahead.
            boolean hasLowStorage = context.registerReceiver(null, lowStorageFilter) != null;

            if (hasLowStorage) {
                return false;
            }
        }
        // Built but not started; restartCamera must follow before any detections arrive.
        cameraSource = new CameraSource.Builder(context, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedFps(30.0f)
                .setAutoFocusEnabled(true)
                .build();
        return true;
    }

    /**
     * スキャンを一時停止。カメラは動作させたままでコード検出処理をスキップ。
     */
    public void pauseDetection() {
        paused = true;
    }

    /**
     * 起動したカメラを解放。
     */
    public void releaseCamera() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    public void resumeDetection() {
        paused = false;
    }

    public void restartCamera() {
        // Returns early before startScanning or after releaseCamera; an IOException on start
        // releases the source, so startScanning must run again.
        if (cameraSource == null) return;

        try {
            setCameraSource(cameraSource);
        } catch (IOException e) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    public void stopCamera() {
        if (cameraSource != null) {
            // Stops the preview but keeps the source, so restartCamera can start it again.
            cameraSource.stop();
        }
    }

    // ---- SurfaceHolder.Callback
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        try {
            // Starts a camera that restartCamera already handed over; start failures are ignored
            // here and the preview simply stays off.
            startCameraIfReady();
        } catch (SecurityException | IOException e) {

        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only clears the flag; the camera is not stopped here, and a later surfaceCreated
        // restarts it only after another restartCamera.
        surfaceReady = false;
    }
}
