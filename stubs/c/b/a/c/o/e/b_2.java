package c.b.a.c.o.e;

import android.content.Context;

/**
 * Stand-in of the Play services barcode detector.
 */
public final class b_2 extends c.b.a.c.o.b_2<a_2> {

    b_2() {
    }

    public static final class a_2 {

        public a_2(Context context) {
        }

        /** Barcode formats; accepted. */
        public a_2 b(int formats) {
            return this;
        }

        public b_2 a() {
            return new b_2();
        }
    }
}
