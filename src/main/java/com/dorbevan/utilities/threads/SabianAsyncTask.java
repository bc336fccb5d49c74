package com.dorbevan.utilities.threads;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs a Callable on a background thread and reports its result or error to a Callback on the
 * main thread. After {@link #cancel()} the callback is no longer called.
 */
public class SabianAsyncTask<R> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled = false;
    private Future<?> future;

    public void executeAsync(final Callable<R> task, final Callback<R> callback) {
        callback.onBefore();
        future = EXECUTOR.submit(() -> {
            try {
                final R result = task.call();
                handler.post(() -> {
                    if (!cancelled) callback.onComplete(result);
                });
            } catch (final Throwable t) {
                handler.post(() -> {
                    if (!cancelled) callback.onError(t);
                });
            }
        });
    }

    public void cancel() {
        cancelled = true;
        if (future != null) future.cancel(true);
    }
}
