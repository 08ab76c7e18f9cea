package com.google.android.gms.fitness.data;

/**
 * Stand-in of a Google Fit time bucket of aggregated data.
 */
public final class Bucket {

    private final DataType type;
    private final DataSet dataSet;

    public Bucket(DataType type, DataSet dataSet) {
        this.type = type;
        this.dataSet = dataSet;
    }

    /** The bucket's data set of that type, or null. */
    public DataSet getDataSet(DataType dataType) {
        return type == dataType ? dataSet : null;
    }
}
