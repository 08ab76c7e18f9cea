package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.History;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;

import java.util.Collections;

/**
 * Stand-in of the Google Fit history client, answered from the in-memory History.
 */
public final class HistoryClient {

    HistoryClient() {
    }

    public Task<DataReadResponse> readData(DataReadRequest request) {
        DataReadResponse response;
        if (request.aggregateInput != null) {
            response = new DataReadResponse(null, null, History.dailyBuckets(
                    request.aggregateInput, request.aggregateOutput, request.start, request.end));
        } else {
            response = new DataReadResponse(request.readType,
                    History.points(request.readType, request.start, request.end),
                    Collections.emptyList());
        }
        // The task already holds its result, unlike Google Fit, whose read completes later.
        return new Task<>(response);
    }
}
