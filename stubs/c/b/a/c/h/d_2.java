package c.b.a.c.h;

import com.google.android.gms.fitness.data.DataType;

/**
 * Stand-in of the Google Fit options (the data types that the app asks access to). The stand-in
 * grants none, so the options carry nothing.
 */
public final class d_2 {

    d_2() {
    }

    public static a_2 d() {
        return new a_2();
    }

    public static final class a_2 {

        /** Asks access to the type. */
        public a_2 b(DataType type, int access) {
            return this;
        }

        /** Accepted; changes nothing. */
        public a_2 a(int access) {
            return this;
        }

        public d_2 c() {
            return new d_2();
        }
    }
}
