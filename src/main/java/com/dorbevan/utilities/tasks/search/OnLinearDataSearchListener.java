package com.dorbevan.utilities.tasks.search;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the progress and result of a {@link SabianLinearDataSearcher} search, on the main thread.
 */
public interface OnLinearDataSearchListener {

    /** A search has started. */
    default void onSearching() {
    }

    /** The items that matched the query. */
    void onSearched(ArrayList<Object> newList);

    /** A running search was replaced by a newer one before it finished. */
    default void onCancel() {
    }

    /** Gives the list to search through; by default the list as given. */
    default List<Object> filterBeforeSearch(List<Object> list) {
        return list;
    }
}
