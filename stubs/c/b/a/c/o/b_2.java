package c.b.a.c.o;

import android.util.SparseArray;

/**
 * Stand-in of the Play services detector: hands each frame's detections to its processor.
 */
public class b_2<T> {

    private b_3<T> processor;

    public void e(b_3<T> processor) {
        this.processor = processor;
    }

    /** Whether the detector can run; the stand-in always can. */
    public boolean b() {
        return true;
    }

    void c(SparseArray<T> frame) {
        if (processor != null) {
            processor.b(new a_2<>(frame));
        }
    }

    /** The detections of one frame. */
    public static class a_2<T> {

        private final SparseArray<T> items;

        a_2(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> a() {
            return items;
        }
    }

    /** Receives the detections. */
    public interface b_3<T> {
        void b(a_2<T> detections);

        void a();
    }
}
