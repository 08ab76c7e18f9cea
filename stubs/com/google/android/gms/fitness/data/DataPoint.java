package com.google.android.gms.fitness.data;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in of a Google Fit data point: its type, start and end time and field values.
 */
public final class DataPoint {

    private final DataType type;
    private final long start;
    private final long end;
    private final Map<c_2, Value> values;

    DataPoint(DataType type, long start, long end, Map<c_2, Value> values) {
        this.type = type;
        this.start = start;
        this.end = end;
        this.values = values;
    }

    DataType type() {
        return type;
    }

    /** Start time. */
    public long O(TimeUnit unit) {
        return unit.convert(start, TimeUnit.MILLISECONDS);
    }

    /** Time stamp (the end time). */
    public long R(TimeUnit unit) {
        return unit.convert(end, TimeUnit.MILLISECONDS);
    }

    /** The value of a field. */
    public Value S(c_2 field) {
        return values.get(field);
    }
}
