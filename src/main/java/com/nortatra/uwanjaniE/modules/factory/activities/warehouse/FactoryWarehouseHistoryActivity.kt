/*
 * Shows a warehouse's stock history as a searchable list filtered by a from/to date range.
 * onCreate sets up the menu, the views and the view model observers before handing the intent
 * extras to the view model. The list is first loaded once the base class reports the warehouse
 * through onWarehouseLoad, and load() runs again after each retry and each date change. Results
 * flow from the view model's data state into content, then into the recycler adapter. The date
 * buttons ask the view model to pick a date, and it answers through showDateFrom or showDateTo,
 * which open a DatePickerDialog.
 */
package com.nortatra.uwanjaniE.modules.factory.activities.warehouse

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.controls.recyclerview.SabianFlexibleScrollLayoutManager
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.liveData.StateData.DataStatus.ERROR
import com.nortatra.uwanjani.liveData.StateData.DataStatus.LOADING
import com.nortatra.uwanjani.liveData.StateData.DataStatus.SUCCESS
import com.nortatra.uwanjani.operations.SabianAppMenu
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.adapters.stock.StockListAdapter
import com.nortatra.uwanjaniE.modules.factory.viewModels.warehouse.FactoryWarehouseStockHistoryViewModel
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.structures.WareHouse
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.util.Calendar
import kotlinx.android.synthetic.main.ent_factory_warehouse_history_activity.*
import org.joda.time.DateTime
import org.joda.time.LocalDate

open class FactoryWarehouseHistoryActivity : WarehouseActivity() {

    /**
     * Built lazily by sabianViewModels from the factory lambda, so the first use in initViewModel
     * creates it with the application context.
     */
    protected val viewModel by sabianViewModels<FactoryWarehouseStockHistoryViewModel> {
        FactoryWarehouseStockHistoryViewModel(application)
    }
    /**
     * Stays null until the first content emission; after that the same adapter is reused and only
     * its contents are swapped.
     */
    private var adapter: StockListAdapter? = null

    /**
     * Assigned in initElements, which must run before initViewModel because the dateFrom and
     * dateTo observers write to these buttons.
     */
    private lateinit var buttonFrom: SabianButtonText
    private lateinit var buttonTo: SabianButtonText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ent_factory_warehouse_history_activity)

        initMenu()
        initElements()
        initViewModel()

        // Runs last so that every observer is already registered before the view model starts
        // emitting.
        viewModel.init(intent.extras)
    }

    private fun initViewModel() {
        // LOADING shows a blocking dialog, and SUCCESS and ERROR hide it; both the error view and
        // the empty-list view retry through load().
        viewModel.data.observe(this, { stateData ->
            val response = stateData.response
            when (stateData.status) {
                LOADING -> {
                    hideError()
                    SabianUtilities.showLoadingDialog(this, "Loading stock", "Please wait")
                }
                SUCCESS -> {
                    SabianUtilities.hideLoadingDialog()
                    // A SUCCESS state is expected to carry a non-null response with non-null data;
                    // the list is then passed back into the view model rather than straight to the
                    // adapter.
                    val list = response!!.data!!
                    viewModel.init(list)

                    if (list.isEmpty()) this.showError(
                        "0 items",
                        "No items found in stock",
                        { load() },
                        true
                    )
                }
                ERROR -> {
                    SabianUtilities.hideLoadingDialog()
                    this.showError(response!!.title, response.message, { load() }, true)
                }
                else -> {
                }
            }
        })

        // The first emission creates the adapter and attaches it to the recycler; later emissions
        // replace its contents and redraw the whole list.
        viewModel.content.observe(this, { stock ->
            if (adapter != null) {
                adapter?.setContents(stock)
                adapter?.notifyDataSetChanged()
            } else {
                adapter = StockListAdapter(stock)
                rcl_FactoryWarehouseHistoryItems.adapter = adapter
            }

            if (stock.isEmpty()) {
                this.showError("0 results", "No results found", { load() }, true, "Retry")
            }
        })

        // Only successful searches change the list, and nothing happens if no content has arrived
        // yet, because the adapter is still null.
        viewModel.search.observe(this, { response ->
            when (response.status) {
                SUCCESS -> {
                    adapter?.setContents(response.response!!.data!! as ArrayList<ProductStock>)
                    adapter?.notifyDataSetChanged()
                }
                else -> {
                }
            }
        })

        // LocalDate.now() is read each time a date arrives; other dates show as day of month,
        // short weekday name, month number and four-digit year.
        viewModel.dateFrom.observe(this, { date ->
            buttonFrom.text =
                when (date) {
                    LocalDate.now() -> "Today"
                    LocalDate.now().minusDays(1) -> "Yesterday"
                    else -> date.toString("dd EE MM yyyy")
                }
        })

        viewModel.dateTo.observe(this, { date ->
            buttonTo.text =
                when (date) {
                    LocalDate.now() -> "Today"
                    LocalDate.now().minusDays(1) -> "Yesterday"
                    else -> date.toString("dd EE MM yyyy")
                }
        })

        // The dialog opens on selectedDate and cannot go past maximumDate, or past today when no
        // maximum is given.
        viewModel.showDateFrom.observe(this, { date ->
            val selectedInstant = date.selectedDate
            val endInstant = date.maximumDate ?: LocalDate.now()

            // The picked date is written into the maximum-date calendar
            val maxDatePickerCalendar = Calendar.getInstance().apply {
                time = endInstant.toDate()
            }
            val endDatePickerCalendar = Calendar.getInstance().apply {
                time = selectedInstant.toDate()
            }
            val newDataPicker = DatePickerDialog()

            newDataPicker.initialize(
                { view, year, monthOfYear, dayOfMonth ->
                    maxDatePickerCalendar.set(Calendar.YEAR, year)
                    maxDatePickerCalendar.set(Calendar.MONTH, monthOfYear)
                    maxDatePickerCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    // Only year, month and day were changed on the calendar, so its time of day
                    // plays no part in the resulting LocalDate.
                    val date = LocalDate.fromDateFields(maxDatePickerCalendar.time)
                    viewModel.setDateFrom(date!!)
                    load()
                },
                endDatePickerCalendar.get(Calendar.YEAR),
                endDatePickerCalendar.get(Calendar.MONTH),
                endDatePickerCalendar.get(Calendar.DAY_OF_MONTH)
            )
            newDataPicker.maxDate = maxDatePickerCalendar
            newDataPicker.accentColor =
                resources.getColor(R.color.uwanjani_theme_color)
            // The current timestamp is used as the fragment tag, so each dialog gets its own tag.
            newDataPicker.show(supportFragmentManager, DateTime.now().toString())
        })

        // Mirrors the from-date picker but stores the result with setDateTo.
        viewModel.showDateTo.observe(this, { date ->
            val selectedInstant = date.selectedDate
            val endInstant = date.maximumDate ?: LocalDate.now()

            // The picked date is written into the maximum-date calendar
            val maxDatePickerCalendar = Calendar.getInstance().apply {
                time = endInstant.toDate()
            }
            val endDatePickerCalendar = Calendar.getInstance().apply {
                time = selectedInstant.toDate()
            }
            val newDataPicker = DatePickerDialog()

            newDataPicker.initialize(
                { view, year, monthOfYear, dayOfMonth ->
                    maxDatePickerCalendar.set(Calendar.YEAR, year)
                    maxDatePickerCalendar.set(Calendar.MONTH, monthOfYear)
                    maxDatePickerCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    val date = LocalDate.fromDateFields(maxDatePickerCalendar.time)
                    viewModel.setDateTo(date!!)
                    load()
                },
                endDatePickerCalendar.get(Calendar.YEAR),
                endDatePickerCalendar.get(Calendar.MONTH),
                endDatePickerCalendar.get(Calendar.DAY_OF_MONTH)
            )
            newDataPicker.maxDate = maxDatePickerCalendar
            newDataPicker.accentColor =
                resources.getColor(R.color.uwanjani_theme_color)
            newDataPicker.show(supportFragmentManager, DateTime.now().toString())
        })

        registerDefaultObservers(viewModel)
    }

    private fun initElements() {
        // Hands the root layout of this screen to the base class field.
        mainContainer = rll_MainFactoryHistoryContainer
        buttonFrom = sbt_FactoryWarehouseHistoryDateFrom
        buttonTo = sbt_FactoryWarehouseHistoryDateTo
        // Initial labels shown until the view model emits its first dates.
        buttonFrom.text = "Today"
        buttonTo.text = "Today"

        // Clicks do not open a picker directly; the view model decides the dates and replies
        // through showDateFrom or showDateTo.
        buttonFrom.setOnClickListener {
            viewModel.pickDateFrom()
        }
        buttonTo.setOnClickListener {
            viewModel.pickDateTo()
        }

        rcl_FactoryWarehouseHistoryItems?.let {

            // Vertical and not reversed, with vertical scrolling turned on explicitly in the
            // custom layout manager.
            it.layoutManager = SabianFlexibleScrollLayoutManager(this, RecyclerView.VERTICAL, false).setCanScrollVertically(true)
            it.addItemDecoration(
                SabianRecyclerMarginTopDecorator(
                    it.resources.getDimensionPixelSize(
                        R.dimen.ent_stock_item_margin
                    )
                )
            )
            // The list length changes with each result set and search.
            it.setHasFixedSize(false)
        }
    }

    override fun initMenu() {
        // Search is set up before super.initMenu() runs; a null query is sent as an empty string.
        appMenu?.setAllowSearch(true)
        appMenu?.setOnSearchListener(object : SabianAppMenu.OnSearchListener {
            override fun onSearch(text: String?) {
                viewModel.search(text ?: "")
            }

            override fun onSearchOpen() {
                // The profile area is hidden while the search field is open and shown again when
                // it closes.
                profileHolder?.visibility = View.GONE
            }

            override fun onSearchClose() {
                profileHolder?.visibility = View.VISIBLE
            }

        })
        super.initMenu()

        // Set after super.initMenu() returns.
        supportActionBar?.title = "Issued Items"
    }

    /**
     * Every reload goes through here (warehouse load, retries and date picks), so subclasses can
     * override it to change how data is fetched.
     */
    protected open fun load() {
        viewModel.get()
    }

    /**
     * This screen shows no bottom menu.
     */
    override fun initBottomMenu() = false

    /**
     * A warehouse named Main gives "Stock History (Main)"; a null warehouse or a null name gives
     * "Stock History".
     */
    override fun getMenuTitle(wareHouse: WareHouse?) = wareHouse?.name?.let { "Stock History ($it)" } ?: "Stock History"

    override fun onWarehouseLoad(wareHouse: WareHouse?) {
        super.onWarehouseLoad(wareHouse)
        // The first load waits for the warehouse, so it is not started from onCreate.
        load()
    }
}
