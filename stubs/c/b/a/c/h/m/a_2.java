package c.b.a.c.h.m;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import java.util.List;

/**
 * Stand-in of the Google Fit data read response.
 */
public final class a_2 {

    private final DataType type;
    private final DataSet dataSet;
    private final List<Bucket> buckets;

    public a_2(DataType type, DataSet dataSet, List<Bucket> buckets) {
        this.type = type;
        this.dataSet = dataSet;
        this.buckets = buckets;
    }

    public Status e() {
        return Status.SUCCESS;
    }

    public List<Bucket> c() {
        return buckets;
    }

    public DataSet d(DataType dataType) {
        return dataType == type ? dataSet : null;
    }
}
