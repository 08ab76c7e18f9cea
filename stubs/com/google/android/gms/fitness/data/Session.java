package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in of a Google Fit session (sleep): start and end time.
 */
public final class Session {

    private final long start;
    private final long end;

    Session(long start, long end) {
        this.start = start;
        this.end = end;
    }

    /** Start time. */
    public long getStartTime(TimeUnit unit) {
        return unit.convert(start, TimeUnit.MILLISECONDS);
    }

    /** End time. */
    public long getEndTime(TimeUnit unit) {
        return unit.convert(end, TimeUnit.MILLISECONDS);
    }
}
