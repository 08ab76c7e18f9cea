package com.google.android.gms.fitness.data;

/**
 * Stand-in of the Google Fit field: the name of one value of a data point.
 */
public final class c_2 {

    /** Steps. */
    public static final c_2 e = new c_2("steps");
    /** Weight in kg. */
    public static final c_2 s = new c_2("weight");
    /** Heart rate in bpm. */
    public static final c_2 k = new c_2("bpm");

    private final String name;

    c_2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
