package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Session;

import java.util.List;

/**
 * Stand-in of the Google Fit session read response.
 */
public final class SessionReadResponse {

    private final List<Session> sessions;

    public SessionReadResponse(List<Session> sessions) {
        this.sessions = sessions;
    }

    /**
     * Always success here, unlike Google Fit's actual status.
     */
    public Status getStatus() {
        return Status.RESULT_SUCCESS;
    }

    public List<Session> getSessions() {
        return sessions;
    }
}
