/*
 * Builds the From Date and To Date options for a sales report summary and keeps the two chosen
 * dates behind them. init(viewModel) appends both option items to _filterOptions, and afterInit()
 * then posts that list to filterOptions. Tapping an item posts picker parameters on showDateFrom
 * or showDateTo. The picked date comes back through the onDateSelected callback, which stores it,
 * rewrites the item's subtitle, posts the change through updateOption and calls get() on the view
 * model. attachParameters and validate read the same two stored dates.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.reports.filters

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.history.models.HistoryOptionItem
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.liveData.ViewModelEvent
import com.nortatra.uwanjani.models.utilities.DateSelectionParams
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistory
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistoryReport
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.SalesReportSummaryViewModel
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import org.joda.time.LocalDate

open class DefaultSalesReportFilter : ISalesReportFilter
{
	companion object
	{
		// Fixed IDs given to the two option items through setID.
		private const val HISTORY_OPTION_ITEM_DATE_FROM = 0x66
		private const val HISTORY_OPTION_ITEM_DATE_TO = 0x67
	}

	protected var dateFromFilterOptionItem: HistoryOptionItem? = null
	protected var dateToFilterOptionItem: HistoryOptionItem? = null

	protected var history: SalesHistory? = null
	protected var salesReport: SalesHistoryReport? = null

	// Hold the viewModel using a weak reference so as to avoid a memory leak

	private var viewModelReference: WeakReference<SalesReportSummaryViewModel>? = null

	// Working list the option items are appended to; afterInit posts it as a whole, and
	// updateOption replaces entries in it by index.
	override var _filterOptions: ArrayList<Any> = ArrayList()
	override var _updatedItems:ArrayList<Pair<Int, HistoryOptionItem>> = ArrayList()

	override val filterOptions: ViewModelData<ArrayList<Any>> = ViewModelData()
	override val showDateFrom: ViewModelEvent<DateSelectionParams> = ViewModelEvent()
	override val showDateTo: ViewModelEvent<DateSelectionParams> = ViewModelEvent()
	override val updatedItems: ViewModelData<List<Pair<Int, HistoryOptionItem>>> = ViewModelData()

	protected fun getViewModel (): SalesReportSummaryViewModel
	{
		// Both !! throw if init(viewModel) was never called or the view model has been garbage
		// collected, so the date callbacks need the view model to still be alive.
		return this.viewModelReference!!.get()!!
	}

	// Both dates start as today, so before the user picks anything validate passes and
	// attachParameters sends today for both.
	protected var selectedDateFrom: LocalDate? = LocalDate.now()
	protected var selectedDateTo: LocalDate? = LocalDate.now()

	override fun init (viewModel: SalesReportSummaryViewModel)
	{
		this.viewModelReference = WeakReference(viewModel)
		// Each call appends another From and To item to _filterOptions, so calling init twice
		// leaves duplicates.
		this.initDefaultFilters()
	}

	open fun initDefaultFilters ()
	{
		this.initDateFrom()
		this.initDateTo()
	}

	protected open fun initDateFrom ()
	{
		if (this.selectedDateFrom == null)
		{
			this.selectedDateFrom = LocalDate.now()
		}

		// Subtitle rule: today gives "Today", yesterday gives "Yesterday", and any other date is
		// formatted with the pattern dd EE MM yyyy (day, short weekday, month, year). The
		// Yesterday check runs second so it overrides the formatted string, because yesterday also
		// differs from today.
		val dateFromDateString = this.selectedDateFrom?.toString("dd EE MM yyyy") ?: "Today"
		var subTitle = "Today"

		if (this.selectedDateFrom != null)
		{
			if (this.selectedDateFrom != LocalDate.now())
			{
				subTitle = dateFromDateString
			}

			if (this.selectedDateFrom == LocalDate.now().minusDays(1))
			{
				subTitle = "Yesterday"
			}
		}

		this.dateFromFilterOptionItem = HistoryOptionItem("From Date", subTitle, R.drawable.vc_access_time_24dp).setID(HISTORY_OPTION_ITEM_DATE_FROM).setOnOptionSelectedListener {
			_ ->
			val params = DateSelectionParams()

			params.selectedDate = this.selectedDateFrom ?: LocalDate.now()
			// The picker cannot go past today, but no minimum is set for From, so From may be
			// moved after the To date; validate then rejects that.
			params.maximumDate = LocalDate.now()
			params.onDateSelected = {
				val result = it

				this.selectedDateFrom = result
				val selectedDateFromString = this.selectedDateFrom?.toString("dd EE MM yyyy") ?: "Today"
				var selectedDateFromSubTitle = "Today"

				if (this.selectedDateFrom != LocalDate.now())
				{
					selectedDateFromSubTitle = selectedDateFromString
				}

				if (this.selectedDateFrom == LocalDate.now().minusDays(1))
				{
					selectedDateFromSubTitle = "Yesterday"
				}

				this.dateFromFilterOptionItem!!.setSubTitle(selectedDateFromSubTitle)
				this.updateOption(this.dateFromFilterOptionItem!!, true)
				this.getViewModel().get()
			}

			// The listener only posts the event; the date is stored later, when the picker invokes
			// onDateSelected.
			this.showDateFrom.postValue(params)
		}

		// From is added before To, and that position is the index updateOption later reports.
		this._filterOptions.add(this.dateFromFilterOptionItem!!)
	}

	protected open fun initDateTo ()
	{
		if (this.selectedDateTo == null)
		{
			this.selectedDateTo = LocalDate.now()
		}

		val dateToDateString = this.selectedDateTo?.toString("dd EE MM yyyy") ?: "Today"
		var subTitle = "Today"

		if (this.selectedDateTo != null)
		{
			if (this.selectedDateTo != LocalDate.now())
			{
				subTitle = dateToDateString
			}

			if (this.selectedDateTo == LocalDate.now().minusDays(1))
			{
				subTitle = "Yesterday"
			}
		}

		this.dateToFilterOptionItem = HistoryOptionItem("To Date", subTitle, R.drawable.vc_access_time_24dp).setID(HISTORY_OPTION_ITEM_DATE_TO).setOnOptionSelectedListener {
			_ ->
			val params = DateSelectionParams()

			params.selectedDate = this.selectedDateTo ?: LocalDate.now()
			// To cannot be picked earlier than the From date stored when the picker opens, nor
			// later than today.
			params.minimumDate = this.selectedDateFrom ?: LocalDate.now()
			params.maximumDate = LocalDate.now()
			params.onDateSelected = {
				val result = it

				this.selectedDateTo = result
				val selectedDateToString = this.selectedDateTo?.toString("dd EE MM yyyy") ?: "Today"
				var selectedDateToSubTitle = "Today"

				if (this.selectedDateTo != LocalDate.now())
				{
					selectedDateToSubTitle = selectedDateToString
				}

				if (this.selectedDateTo == LocalDate.now().minusDays(1))
				{
					selectedDateToSubTitle = "Yesterday"
				}

				this.dateToFilterOptionItem!!.setSubTitle(selectedDateToSubTitle)
				this.updateOption(this.dateToFilterOptionItem!!, true)
				this.getViewModel().get()
			}

			this.showDateTo.postValue(params)
		}

		this._filterOptions.add(this.dateToFilterOptionItem!!)
	}

	override fun init (history: SalesHistory)
	{
		this.history = history
		this.salesReport = history.getSalesReport()
	}

	override fun attachParameters (map: HashMap<String, String>)
	{
		// Date From
		if (this.selectedDateFrom != null)
		{
			// Joda's LocalDate.toString gives ISO yyyy-MM-dd, so the map gets the date in that
			// form; a null date leaves its key absent rather than empty.
			map["DateFrom"] = this.selectedDateFrom.toString()
		}

		// Date To
		if (this.selectedDateTo != null)
		{
			map["DateTo"] = this.selectedDateTo.toString()
		}
	}

	override fun afterInit ()
	{
		this.filterOptions.postValue(this._filterOptions)
	}

	override fun afterInit (history: SalesHistory)
	{
		// Posts the current contents of _updatedItems; updateOption posts its own single-item
		// lists instead of adding to this one.
		this.updatedItems.postValue(this._updatedItems)
	}

	@Throws(SabianException::class)
	override fun validate ()
	{
		// Both dates must be selected
		if (this.selectedDateTo == null || this.selectedDateFrom == null)
		{
			throw SabianException("Please select both date filters")
		}

		// Ensure that DateFrom is not after DateTo
		if (this.selectedDateFrom!!.isAfter(this.selectedDateTo!!))
		{
			// Equal dates pass, since isAfter is strict; a From one day after To throws.
			throw SabianException("From Date cannot be after To Date.")
		}
	}

	override fun updateOption (item: HistoryOptionItem, notify: Boolean): Pair<Int, HistoryOptionItem>?
	{
		// Looks the item up by equality. An item not in the list gives -1, and the method then
		// returns null without posting.
		val indexOfItem = this._filterOptions.indexOf(item)

		if (indexOfItem > -1)
		{
			this._filterOptions[indexOfItem] = item
			val updatedResult = Pair(indexOfItem, item)

			// With notify false the updated pair is returned without posting. With notify true it
			// is posted as a one-element list, and the method falls through to return null.
			if (notify == false) return updatedResult
			this.updatedItems.postValue(listOf(updatedResult))
		}

		return null
	}
}
