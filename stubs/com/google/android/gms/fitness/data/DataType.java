package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in of the Google Fit data type: a name and the fields of its points. A type without
 * fields (sleep) is read as sessions.
 */
public final class DataType {

    /** Step count deltas. */
    public static final DataType b = new DataType("step_count.delta", c_2.e);
    /** Daily step totals, the aggregate of b. */
    public static final DataType H = new DataType("aggregate.step_count.delta", c_2.e);
    /** Weight. */
    public static final DataType w = new DataType("weight", c_2.s);
    /** Heart rate. */
    public static final DataType k = new DataType("heart_rate.bpm", c_2.k);
    /** Sleep sessions. */
    public static final DataType f = new DataType("sleep.segment");

    private final String name;
    private final List<c_2> fields;

    DataType(String name, c_2... fields) {
        this.name = name;
        this.fields = Arrays.asList(fields);
    }

    List<c_2> fields() {
        return fields;
    }

    @Override
    public String toString() {
        return name;
    }
}
