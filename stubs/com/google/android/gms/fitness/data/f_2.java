package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in of a Google Fit session (sleep): start and end time.
 */
public final class f_2 {

    private final long start;
    private final long end;

    f_2(long start, long end) {
        this.start = start;
        this.end = end;
    }

    /** Start time. */
    public long Q(TimeUnit unit) {
        return unit.convert(start, TimeUnit.MILLISECONDS);
    }

    /** End time. */
    public long N(TimeUnit unit) {
        return unit.convert(end, TimeUnit.MILLISECONDS);
    }
}
