package com.google.android.gms.fitness.data;

/**
 * Stand-in of the Google Fit health data types.
 */
public final class d_2 {

    /** Blood pressure: systolic and diastolic. */
    public static final DataType a = new DataType("blood_pressure", e_2.a, e_2.e);

    private d_2() {
    }
}
