package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.History;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.SessionReadResponse;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in of the Google Fit sessions client, answered from the in-memory History.
 */
public final class SessionsClient {

    SessionsClient() {
    }

    public Task<SessionReadResponse> readSession(SessionReadRequest request) {
        return new Task<>(new SessionReadResponse(History.sessions(request.start, request.end)));
    }
}
