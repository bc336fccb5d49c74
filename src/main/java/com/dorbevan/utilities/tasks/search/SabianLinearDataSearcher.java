package com.dorbevan.utilities.tasks.search;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Searches a list item by item off the main thread. An item of the searched class matches when any
 * of its search criteria contains the query (case-insensitive); an empty query matches every item of
 * that class. Items of other classes are left out of the result.
 */
public abstract class SabianLinearDataSearcher<T> {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Class<T> clazz;
    private final OnLinearDataSearchListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Future<?> running;
    private int generation = 0;
    private String query = "";

    public SabianLinearDataSearcher(Class<T> clazz, OnLinearDataSearchListener listener) {
        this.clazz = clazz;
        this.listener = listener;
    }

    /** The texts an item is matched on; null entries are skipped. */
    public abstract String[] getSearchCriteria(T content);

    public String getQuery() {
        return query;
    }

    @SuppressWarnings("unchecked")
    public synchronized void search(List<?> list, String query) {
        this.query = query == null ? "" : query;
        final String needle = this.query.trim().toLowerCase(Locale.ROOT);
        final int current = ++generation;
        if (running != null && !running.isDone()) {
            running.cancel(true);
            handler.post(listener::onCancel);
        }
        final List<Object> source = new ArrayList<>(list == null ? new ArrayList<>() : (List<Object>) list);
        handler.post(listener::onSearching);
        running = EXECUTOR.submit(() -> {
            List<Object> items = listener.filterBeforeSearch(source);
            final ArrayList<Object> result = new ArrayList<>();
            for (Object item : items) {
                if (Thread.currentThread().isInterrupted()) return;
                if (clazz.isInstance(item) && matches(clazz.cast(item), needle)) result.add(item);
            }
            handler.post(() -> {
                if (current == generation) listener.onSearched(result);
            });
        });
    }

    private boolean matches(T item, String needle) {
        if (needle.isEmpty()) return true;
        String[] criteria = getSearchCriteria(item);
        if (criteria == null) return false;
        for (String criterion : criteria) {
            if (criterion != null && criterion.toLowerCase(Locale.ROOT).contains(needle)) return true;
        }
        return false;
    }
}
