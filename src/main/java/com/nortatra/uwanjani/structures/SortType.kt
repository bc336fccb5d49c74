/*
 * Each sort option pairs a display title and an ordering string with an in-place sort of a list.
 * The list is skipped when it has fewer than two items. Every element is cast to SabianOutlet, so
 * any other type throws.
 */
package com.nortatra.uwanjani.structures

enum class SortType(val title: String, val parameterName: String, val sortList: (ArrayList<Any>) -> Unit) {
    NAME_ASCENDING("Name Ascending", "Name asc", { list ->
        if (list.size > 1)
            list.sortBy { t -> (t as SabianOutlet).name }
    }),
    NAME_DESCENDING("Name Descending", "Name desc", { list ->
        if (list.size > 1)
            list.sortByDescending { t -> (t as SabianOutlet).name }
    }),
    /**
     * Orders by absoluteID, matching the ID column in parameterName.
     */
    DATE_ADDED_ASCENDING("Date Added Ascending", "ID asc", { list ->
        if (list.size > 1)
            list.sortBy { t -> (t as SabianOutlet).absoluteID }
    }),
    DATE_ADDED_DESCENDING("Date Added Descending", "ID desc", { list ->
        if (list.size > 1)
            list.sortByDescending { t -> (t as SabianOutlet).absoluteID }
    });
}
