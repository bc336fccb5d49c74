/*
 * Each constant pairs a display title and a parameter string with two in-place sorters ordering
 * customers by name or OutletID, ascending or descending. One sorter takes an untyped ArrayList,
 * the other a Customer array; both skip sorting when there are fewer than two elements.
 */
package com.nortatra.uwanjaniE.modules.sales.structures

enum class SortType(
    val title: String,
    val parameterName: String,
    val sortList: (list: ArrayList<Any>) -> Unit,
    val sortCustomers: (customers: Array<Customer>) -> Unit
) {
    NAME_ASCENDING(
        "Name Ascending",
        "Name asc",
        { list ->
            if (list.size > 1)
                // Every element must be a Customer, or the cast throws during sorting.
                list.sortBy { (it as Customer).name }
        },
        { customers ->
            if (customers.size > 1)
                // The sort is stable, so customers with equal names keep their existing relative
                // order.
                customers.sortBy { it.name }
        }
    ),
    NAME_DESCENDING(
        "Name Descending",
        "Name desc",
        { list ->
            if (list.size > 1)
                list.sortByDescending { (it as Customer).name }
        },
        { customers ->
            if (customers.size > 1)
                customers.sortByDescending { it.name }
        }
    ),
    DATE_ADDED_ASCENDING(
        "Date Added Ascending",
        "ID asc",
        { list ->
            if (list.size > 1)
                list.sortBy { (it as Customer).OutletID }
        },
        { customers ->
            if (customers.size > 1)
                customers.sortBy { it.OutletID }
        }
    ),
    DATE_ADDED_DESCENDING(
        "Date Added Descending",
        "ID desc",
        { list ->
            if (list.size > 1)
                list.sortByDescending { (it as Customer).OutletID }
        },
        { customers ->
            if (customers.size > 1)
                customers.sortByDescending { it.OutletID }
        }
    );
}
