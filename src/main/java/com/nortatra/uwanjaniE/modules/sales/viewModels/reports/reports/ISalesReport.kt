/*
 * Contract for a sales summary report. It covers observable content, selection and queued-change
 * holders, their backing lists, and two-phase init/afterInit calls made first for a view model and
 * then for each sales history.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.reports.reports

import com.nortatra.uwanjani.adapters.history.models.HistoryItem
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.liveData.ViewModelEvent
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistory
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.SalesReportSummaryViewModel

/**
 * A row position paired with the row itself.
 */
typealias Item = Pair<Int, Any>

interface ISalesReport {

    val selected: ViewModelEvent<Pair<String, Any>>
    val updatedItems: ViewModelData<List<Item>>
    val newItems: ViewModelData<List<Item>>

    val content: ViewModelData<ArrayList<Any>>

    var _updatedItems: ArrayList<Item>
    var _newItems: ArrayList<Item>

    var _content: ArrayList<Any>
    var _contentKeys: LinkedHashMap<String, Any>



    fun init(viewModel: SalesReportSummaryViewModel)
    fun init(history: SalesHistory)
    fun afterInit(history: SalesHistory)
    fun afterInit()




    // The default stores the row under its key, and a later call with the same key overwrites it.
    fun register(key: String, item: HistoryItem) {
        _contentKeys[key] = item
    }

    fun select(key: String)
    fun select(key: String, item: Any)

    // The defaults change rows without posting anything, so callers can collect the returned pair
    // themselves.
    fun updateOption(item: Any, notify: Boolean = false): Item?


    fun addToUpdateQueue(item: Item?)
    fun addToUpdateQueue(itemProducer: () -> Item?)

    fun insertOption(item: Any, position: Int? = null, notify: Boolean = false): Item?
    fun addToInsertQueue(item: Item?)
    fun addToInsertQueue(itemProducer: () -> Item?)

}
