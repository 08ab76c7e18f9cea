package com.google.android.gms.common.api;

/**
 * Stand-in of a Play services call status; the in-memory stand-ins always succeed.
 */
public final class Status {

    public static final Status RESULT_SUCCESS = new Status(true);

    private final boolean success;

    private Status(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
