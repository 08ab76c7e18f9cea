package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in of the Google Fit data read request: a type read as it is, or an input type aggregated
 * into daily buckets of an output type, over a time range.
 */
public final class DataReadRequest {

    public final DataType readType;
    public final DataType aggregateInput;
    public final DataType aggregateOutput;
    public final long start;
    public final long end;

    DataReadRequest(Builder builder) {
        this.readType = builder.readType;
        this.aggregateInput = builder.aggregateInput;
        this.aggregateOutput = builder.aggregateOutput;
        this.start = builder.start;
        this.end = builder.end;
    }

    public static final class Builder {

        private DataType readType;
        private DataType aggregateInput;
        private DataType aggregateOutput;
        private long start;
        private long end;

        /** Aggregates the input type into the output type. */
        public Builder aggregate(DataType input, DataType output) {
            aggregateInput = input;
            aggregateOutput = output;
            return this;
        }

        /** Buckets by time; the stand-in answers daily buckets. */
        public Builder bucketByTime(int duration, TimeUnit unit) {
            return this;
        }

        /** Reads the type as it is. */
        public Builder read(DataType type) {
            readType = type;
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

        public DataReadRequest build() {
            return new DataReadRequest(this);
        }
    }
}
