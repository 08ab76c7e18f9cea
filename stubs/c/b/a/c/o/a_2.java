package c.b.a.c.o;

import android.content.Context;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

/**
 * Stand-in of the Play services camera source and of the camera device. The input: a run hands a
 * barcode to the camera (a(barcode)); the started source passes it to its detector as one frame.
 */
public final class a_2 {

    private static a_2 started;

    private final b_2<c.b.a.c.o.e.a_2> detector;

    a_2(b_2<c.b.a.c.o.e.a_2> detector) {
        this.detector = detector;
    }

    /**
     * The camera sees a barcode (raw value, box in camera pixels). False when no source is
     * started, and then nothing arrives.
     */
    public static synchronized boolean a(c.b.a.c.o.e.a_2 barcode) {
        if (started == null) {
            return false;
        }
        SparseArray<c.b.a.c.o.e.a_2> frame = new SparseArray<>();
        frame.put(0, barcode);
        started.detector.c(frame);
        return true;
    }

    /** The preview size in camera pixels. */
    public Size a() {
        return new Size(1280, 960);
    }

    /** Starts the preview on the surface. */
    public a_2 c(SurfaceHolder holder) throws IOException {
        synchronized (a_2.class) {
            started = this;
        }
        return this;
    }

    /** Stops the preview. */
    public void d() {
        synchronized (a_2.class) {
            if (started == this) {
                started = null;
            }
        }
    }

    /** Releases the camera. */
    public void b() {
        d();
    }

    public static final class a_3 {

        private final b_2<c.b.a.c.o.e.a_2> detector;

        public a_3(Context context, b_2<c.b.a.c.o.e.a_2> detector) {
            this.detector = detector;
        }

        /** Facing; accepted. */
        public a_3 c(int facing) {
            return this;
        }

        /** Frame rate; accepted. */
        public a_3 d(float fps) {
            return this;
        }

        /** Autofocus; accepted. */
        public a_3 b(boolean autoFocus) {
            return this;
        }

        public a_2 a() {
            return new a_2(detector);
        }
    }
}
