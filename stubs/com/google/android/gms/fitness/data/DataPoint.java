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
    private final Map<Field, Value> values;

    DataPoint(DataType type, long start, long end, Map<Field, Value> values) {
        this.type = type;
        this.start = start;
        this.end = end;
        this.values = values;
    }

    DataType type() {
        return type;
    }

    /** Start time. */
    public long getStartTime(TimeUnit unit) {
        return unit.convert(start, TimeUnit.MILLISECONDS);
    }

    /** Time stamp (the end time). */
    public long getTimestamp(TimeUnit unit) {
        return unit.convert(end, TimeUnit.MILLISECONDS);
    }

    /** The value of a field. */
    public Value getValue(Field field) {
        return values.get(field);
    }
}
