/*
 * Handles a pick from a list modal: the chosen item's value, cast to SortType, becomes the sort
 * key before sorting runs.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels

import com.dorbevan.modals.SabianListModal
import com.nortatra.uwanjaniE.modules.sales.structures.SortType

internal class SortShow(private val sort: SalesMainViewModel.Sort) : (SabianListModal.ListItem) -> Unit {
    override fun invoke(item: SabianListModal.ListItem) {
        var sortType = item.value as SortType
        sort._sortBy = sortType
        sort.sort()
    }
}
