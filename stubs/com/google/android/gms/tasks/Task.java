package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in of the Play services task: a task that has already succeeded with its result.
 */
public final class Task<T> {

    private final T result;

    public Task(T result) {
        this.result = result;
    }

    T result() {
        return result;
    }

    /**
     * Calls the success listener on the main thread.
     */
    public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }
}
