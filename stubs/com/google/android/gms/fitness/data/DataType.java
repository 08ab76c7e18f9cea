package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in of the Google Fit data type: a name and the fields of its points. A type without
 * fields (sleep) is read as sessions.
 */
public final class DataType {

    /** Step count deltas. */
    public static final DataType TYPE_STEP_COUNT_DELTA =
            new DataType("step_count.delta", Field.FIELD_STEPS);
    /** Daily step totals, the aggregate of TYPE_STEP_COUNT_DELTA. */
    public static final DataType AGGREGATE_STEP_COUNT_DELTA =
            new DataType("aggregate.step_count.delta", Field.FIELD_STEPS);
    /** Weight. */
    public static final DataType TYPE_WEIGHT = new DataType("weight", Field.FIELD_WEIGHT);
    /** Heart rate. */
    public static final DataType TYPE_HEART_RATE_BPM = new DataType("heart_rate.bpm", Field.FIELD_BPM);
    /** Sleep sessions. */
    public static final DataType TYPE_SLEEP_SEGMENT = new DataType("sleep.segment");

    private final String name;
    private final List<Field> fields;

    DataType(String name, Field... fields) {
        this.name = name;
        this.fields = Arrays.asList(fields);
    }

    List<Field> fields() {
        return fields;
    }

    @Override
    public String toString() {
        return name;
    }
}
