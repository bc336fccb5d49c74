/*
 * Contract a sales report filter implements for SalesReportSummaryViewModel. A filter builds
 * option items into _filterOptions and publishes them and later changes through the filterOptions
 * and updatedItems observables. It requests date pickers through the showDateFrom and showDateTo
 * events and writes its values into a request parameter map. validate checks those values and
 * signals a bad selection by throwing SabianException.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.reports.filters

import com.nortatra.uwanjani.adapters.history.models.HistoryOptionItem
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.liveData.ViewModelEvent
import com.nortatra.uwanjani.models.utilities.DateSelectionParams
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistory
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.SalesReportSummaryViewModel
import java.util.ArrayList
import java.util.HashMap

interface ISalesReportFilter
{
	var _filterOptions: ArrayList<Any>
	var _updatedItems:ArrayList<Pair<Int, HistoryOptionItem>>

	val filterOptions: ViewModelData<ArrayList<Any>>
	val showDateFrom: ViewModelEvent<DateSelectionParams>
	val showDateTo: ViewModelEvent<DateSelectionParams>
	val updatedItems: ViewModelData<List<Pair<Int, HistoryOptionItem>>>

	fun init (viewModel: SalesReportSummaryViewModel): Unit
	fun init (history: SalesHistory): Unit
	fun attachParameters (map: HashMap<String, String>): Unit

	fun afterInit (): Unit
	fun afterInit (history: SalesHistory): Unit

	@Throws(SabianException::class)
	fun validate (): Unit
	// notify defaults to true, so a call without it posts the change.
	fun updateOption (item: HistoryOptionItem, notify: Boolean = true): Pair<Int, HistoryOptionItem>?
}
