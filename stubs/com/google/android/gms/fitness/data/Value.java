package com.google.android.gms.fitness.data;

/**
 * Stand-in of one value of a Google Fit data point.
 */
public final class Value {

    private final float value;

    Value(float value) {
        this.value = value;
    }

    public int asInt() {
        return (int) value;
    }

    public float asFloat() {
        return value;
    }
}
