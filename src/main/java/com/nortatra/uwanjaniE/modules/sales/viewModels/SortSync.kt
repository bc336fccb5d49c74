/*
 * Sorts the view model content through the given sort object.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels

internal class SortSync(private val sort: SalesMainViewModel.Sort) {

    suspend fun invokeSuspend() {
        sort.sortContent()
    }
}
