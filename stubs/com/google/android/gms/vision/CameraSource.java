package com.google.android.gms.vision;

import android.content.Context;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.barcode.Barcode;

import java.io.IOException;

/**
 * Stand-in of the Play services camera source and of the camera device. The input: a run hands a
 * barcode to the camera (see(barcode)); the started source passes it to its detector as one frame.
 */
public final class CameraSource {

    /** The camera on the back. */
    public static final int CAMERA_FACING_BACK = 0;

    private static CameraSource started;

    private final Detector<Barcode> detector;

    CameraSource(Detector<Barcode> detector) {
        this.detector = detector;
    }

    /**
     * The camera sees a barcode (raw value, box in camera pixels). False when no source is
     * started, and then nothing arrives.
     */
    public static synchronized boolean see(Barcode barcode) {
        if (started == null) {
            return false;
        }
        SparseArray<Barcode> frame = new SparseArray<>();
        frame.put(0, barcode);
        started.detector.receiveFrame(frame);
        return true;
    }

    /** The preview size in camera pixels. */
    public Size getPreviewSize() {
        return new Size(1280, 960);
    }

    /** Starts the preview on the surface. */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        synchronized (CameraSource.class) {
            started = this;
        }
        return this;
    }

    /** Stops the preview. */
    public void stop() {
        synchronized (CameraSource.class) {
            if (started == this) {
                started = null;
            }
        }
    }

    /** Releases the camera. */
    public void release() {
        stop();
    }

    public static final class Builder {

        private final Detector<Barcode> detector;

        public Builder(Context context, Detector<Barcode> detector) {
            this.detector = detector;
        }

        /** Facing; accepted. */
        public Builder setFacing(int facing) {
            return this;
        }

        /** Frame rate; accepted. */
        public Builder setRequestedFps(float fps) {
            return this;
        }

        /** Autofocus; accepted. */
        public Builder setAutoFocusEnabled(boolean autoFocus) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
