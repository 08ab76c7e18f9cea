package c.b.a.c.h.l;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in of the Google Fit session read request: the sessions inside a time range.
 */
public final class b_2 {

    public final long start;
    public final long end;

    b_2(a_2 builder) {
        this.start = builder.start;
        this.end = builder.end;
    }

    public static final class a_2 {

        private long start;
        private long end;

        /** Accepted; changes nothing. */
        public a_2 e() {
            return this;
        }

        /** Accepted; changes nothing. */
        public a_2 c() {
            return this;
        }

        /** The sessions' data type; the stand-in holds sleep sessions only. */
        public a_2 d(DataType type) {
            return this;
        }

        public a_2 f(long startTime, long endTime, TimeUnit unit) {
            start = unit.toMillis(startTime);
            end = unit.toMillis(endTime);
            return this;
        }

        /** Accepted; changes nothing. */
        public a_2 b() {
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }
    }
}
