package com.google.android.gms.fitness.data;

import java.util.List;

/**
 * Stand-in of a Google Fit data set: the points of one type.
 */
public final class DataSet {

    private final List<DataPoint> points;

    public DataSet(List<DataPoint> points) {
        this.points = points;
    }

    public boolean isEmpty() {
        return points.isEmpty();
    }

    public List<DataPoint> getDataPoints() {
        return points;
    }
}
