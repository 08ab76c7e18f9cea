package c.b.a.c.n;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in of the Play services task: a task that has already succeeded with its result.
 */
public final class i<T> {

    private final T result;

    public i(T result) {
        this.result = result;
    }

    T result() {
        return result;
    }

    /**
     * Calls the success listener on the main thread.
     */
    public i<T> d(final f_2<? super T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(result));
        return this;
    }
}
