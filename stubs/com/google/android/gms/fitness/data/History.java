package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in of the Google Fit history service: an in-memory store of data points and sleep
 * sessions, and the reads that the clients answer from it.
 */
public final class History {

    private static final List<DataPoint> POINTS = new ArrayList<>();
    private static final List<Session> SESSIONS = new ArrayList<>();

    private History() {
    }

    /**
     * The input: a run or test records a point of the type, its values in the order of the type's
     * fields; a type without fields (sleep) records a session from start to end.
     */
    public static synchronized void add(DataType type, long start, long end, float... values) {
        if (type.fields().isEmpty()) {
            SESSIONS.add(new Session(start, end));
            return;
        }
        Map<Field, Value> map = new HashMap<>();
        for (int i = 0; i < values.length; i++) {
            map.put(type.fields().get(i), new Value(values[i]));
        }
        POINTS.add(new DataPoint(type, start, end, map));
    }

    /**
     * The points of the type whose time lies in [start, end].
     */
    public static synchronized DataSet points(DataType type, long start, long end) {
        List<DataPoint> found = new ArrayList<>();
        for (DataPoint point : POINTS) {
            long time = point.getTimestamp(TimeUnit.MILLISECONDS);
            if (point.type() == type && start <= time && time <= end) {
                found.add(point);
            }
        }
        return new DataSet(found);
    }

    /**
     * One bucket per local day of [start, end], holding one point of the output type with the
     * day's summed first field of the input type, or an empty data set for a day with none.
     */
    public static synchronized List<Bucket> dailyBuckets(DataType input, DataType output,
                                                        long start, long end) {
        List<Bucket> buckets = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(start);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        while (day.getTimeInMillis() <= end) {
            long dayStart = day.getTimeInMillis();
            day.add(Calendar.DATE, 1);
            long dayEnd = day.getTimeInMillis() - 1;
            List<DataPoint> points = points(input, dayStart, dayEnd).getDataPoints();
            List<DataPoint> aggregate = new ArrayList<>();
            if (!points.isEmpty()) {
                Field field = input.fields().get(0);
                float sum = 0;
                for (DataPoint point : points) {
                    sum += point.getValue(field).asFloat();
                }
                Map<Field, Value> map = new HashMap<>();
                map.put(output.fields().get(0), new Value(sum));
                aggregate.add(new DataPoint(output, dayStart, dayEnd, map));
            }
            buckets.add(new Bucket(output, new DataSet(aggregate)));
        }
        return buckets;
    }

    /**
     * The sleep sessions inside [start, end].
     */
    public static synchronized List<Session> sessions(long start, long end) {
        List<Session> found = new ArrayList<>();
        for (Session session : SESSIONS) {
            long from = session.getStartTime(TimeUnit.MILLISECONDS);
            long to = session.getEndTime(TimeUnit.MILLISECONDS);
            if (start <= from && to <= end) {
                found.add(session);
            }
        }
        return found;
    }
}
