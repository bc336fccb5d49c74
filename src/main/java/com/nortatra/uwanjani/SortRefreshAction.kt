/*
 * Callable that resubmits a copy of home content to the adapter only when refreshList is true.
 */
package com.nortatra.uwanjani

internal class SortRefreshAction(private val refreshList: Boolean, private val home: Home):()-> Unit {
    override fun invoke() {
        if(refreshList)
        home.adapter.submitList(home.content.toMutableList())
    }
}
