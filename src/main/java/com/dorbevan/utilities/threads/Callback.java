package com.dorbevan.utilities.threads;

/**
 * Receives the outcome of a {@link SabianAsyncTask}. onBefore runs on the calling thread before the
 * task starts; onComplete and onError run on the main thread.
 */
public interface Callback<R> {

    default void onBefore() {
    }

    void onComplete(R result);

    default void onError(Throwable throwable) {
    }
}
