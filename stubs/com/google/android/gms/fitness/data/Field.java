package com.google.android.gms.fitness.data;

/**
 * Stand-in of the Google Fit field: the name of one value of a data point.
 */
public final class Field {

    /** Steps. */
    public static final Field FIELD_STEPS = new Field("steps");
    /** Weight in kg. */
    public static final Field FIELD_WEIGHT = new Field("weight");
    /** Heart rate in bpm. */
    public static final Field FIELD_BPM = new Field("bpm");

    private final String name;

    Field(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
