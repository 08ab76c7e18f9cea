package c.b.a.c.h.l;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in of the Google Fit data read request: a type read as it is, or an input type aggregated
 * into daily buckets of an output type, over a time range.
 */
public final class a_2 {

    public final DataType readType;
    public final DataType aggregateInput;
    public final DataType aggregateOutput;
    public final long start;
    public final long end;

    a_2(a_3 builder) {
        this.readType = builder.readType;
        this.aggregateInput = builder.aggregateInput;
        this.aggregateOutput = builder.aggregateOutput;
        this.start = builder.start;
        this.end = builder.end;
    }

    public static final class a_3 {

        private DataType readType;
        private DataType aggregateInput;
        private DataType aggregateOutput;
        private long start;
        private long end;

        /** Aggregates the input type into the output type. */
        public a_3 a(DataType input, DataType output) {
            aggregateInput = input;
            aggregateOutput = output;
            return this;
        }

        /** Buckets by time; the stand-in answers daily buckets. */
        public a_3 b(int duration, TimeUnit unit) {
            return this;
        }

        /** Reads the type as it is. */
        public a_3 e(DataType type) {
            readType = type;
            return this;
        }

        public a_3 f(long startTime, long endTime, TimeUnit unit) {
            start = unit.toMillis(startTime);
            end = unit.toMillis(endTime);
            return this;
        }

        /** Accepted; changes nothing. */
        public a_3 d() {
            return this;
        }

        public a_2 c() {
            return new a_2(this);
        }
    }
}
