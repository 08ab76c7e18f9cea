package com.google.android.gms.tasks;

/**
 * Stand-in of the Play services task waiting: the result of a task.
 */
public final class Tasks {

    private Tasks() {
    }

    public static <T> T await(Task<T> task) {
        return task.result();
    }
}
