package com.google.android.gms.fitness.data;

/**
 * Stand-in of the Google Fit health fields.
 */
public final class HealthFields {

    /** Systolic blood pressure in mmHg. */
    public static final Field FIELD_BLOOD_PRESSURE_SYSTOLIC = new Field("blood_pressure_systolic");
    /** Diastolic blood pressure in mmHg. */
    public static final Field FIELD_BLOOD_PRESSURE_DIASTOLIC = new Field("blood_pressure_diastolic");

    private HealthFields() {
    }
}
