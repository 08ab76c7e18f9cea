package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in of a received push message: its data payload.
 */
public final class i0 {

    private final Map<String, String> data;

    public i0(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> M() {
        return data;
    }
}
