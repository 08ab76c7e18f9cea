package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in of the Google Fit session read request: the sessions inside a time range.
 */
public final class SessionReadRequest {

    public final long start;
    public final long end;

    SessionReadRequest(Builder builder) {
        this.start = builder.start;
        this.end = builder.end;
    }

    public static final class Builder {

        private long start;
        private long end;

        /** Accepted; changes nothing. */
        public Builder readSessionsFromAllApps() {
            return this;
        }

        /** Accepted; changes nothing. */
        public Builder includeSleepSessions() {
            return this;
        }

        /** The sessions' data type; the stand-in holds sleep sessions only. */
        public Builder read(DataType type) {
            return this;
        }

        public Builder setTimeRange(long startTime, long endTime, TimeUnit unit) {
            start = unit.toMillis(startTime);
            end = unit.toMillis(endTime);
            return this;
        }

        /** Accepted; changes nothing. */
        public Builder enableServerQueries() {
            return this;
        }

        public SessionReadRequest build() {
            return new SessionReadRequest(this);
        }
    }
}
