/*
 * Success and failure callbacks that a task reports its result through.
 */
package app.async;

public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFailure(T result);

}
