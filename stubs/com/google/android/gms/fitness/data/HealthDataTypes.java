package com.google.android.gms.fitness.data;

/**
 * Stand-in of the Google Fit health data types.
 */
public final class HealthDataTypes {

    /** Blood pressure: systolic and diastolic. */
    public static final DataType TYPE_BLOOD_PRESSURE = new DataType("blood_pressure",
            HealthFields.FIELD_BLOOD_PRESSURE_SYSTOLIC, HealthFields.FIELD_BLOOD_PRESSURE_DIASTOLIC);

    private HealthDataTypes() {
    }
}
