package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import java.util.List;

/**
 * Stand-in of the Google Fit data read response.
 */
public final class DataReadResponse {

    private final DataType type;
    private final DataSet dataSet;
    private final List<Bucket> buckets;

    public DataReadResponse(DataType type, DataSet dataSet, List<Bucket> buckets) {
        this.type = type;
        this.dataSet = dataSet;
        this.buckets = buckets;
    }

    /**
     * Always success here, whatever was read; Google Fit reports the call's actual status.
     */
    public Status getStatus() {
        return Status.RESULT_SUCCESS;
    }

    public List<Bucket> getBuckets() {
        return buckets;
    }

    public DataSet getDataSet(DataType dataType) {
        return dataType == type ? dataSet : null;
    }
}
