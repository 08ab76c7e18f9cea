package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;

/**
 * Stand-in of the Google Fit options (the data types that the app asks access to). The stand-in
 * grants none, so the options carry nothing.
 */
public final class FitnessOptions {

    /** Read access. */
    public static final int ACCESS_READ = 0;

    FitnessOptions() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        /** Asks access to the type. */
        public Builder addDataType(DataType type, int access) {
            return this;
        }

        /** Accepted; changes nothing. */
        public Builder accessSleepSessions(int access) {
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions();
        }
    }
}
