package com.google.android.gms.fitness.data;

/**
 * Stand-in of the Google Fit health fields.
 */
public final class e_2 {

    /** Systolic blood pressure in mmHg. */
    public static final c_2 a = new c_2("blood_pressure_systolic");
    /** Diastolic blood pressure in mmHg. */
    public static final c_2 e = new c_2("blood_pressure_diastolic");

    private e_2() {
    }
}
