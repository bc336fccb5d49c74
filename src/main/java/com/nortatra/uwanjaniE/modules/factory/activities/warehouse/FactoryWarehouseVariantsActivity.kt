/*
 * Shows a warehouse's stock variance list, filtered by a from/to date range and searchable from
 * the app menu. onCreate sets the layout, menu, views and observers, and only then hands the
 * intent extras to the view model. Fetching starts once the superclass reports the warehouse as
 * loaded, and again whenever a date is picked or the user taps retry. A fetch result is handed
 * back to the view model, and the list is drawn from its content stream. Date buttons ask the view
 * model to pick a date; it answers through showDateFrom or showDateTo, which opens a picker whose
 * choice is stored and triggers a reload.
 */
package com.nortatra.uwanjaniE.modules.factory.activities.warehouse

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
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
import com.nortatra.uwanjaniE.modules.factory.viewModels.warehouse.FactoryWarehouseStockVarianceViewModel
import com.nortatra.uwanjaniE.structures.WareHouse
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.joda.time.DateTime
import org.joda.time.LocalDate
import java.util.Calendar

open class FactoryWarehouseVariantsActivity : WarehouseActivity() {

    private lateinit var buttonFrom: SabianButtonText
    private lateinit var buttonTo: SabianButtonText

    /**
     * Created on the first content emission and reused after that, so search results and later
     * loads replace its contents instead of building a new adapter.
     */
    private var adapter: StockListAdapter? = null

    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        setContentView(R.layout.ent_factory_warehouse_history_activity)

        initMenu()
        initElements()
        initViewModel()

        // Runs after initViewModel so that every observer is already attached when the view model
        // starts emitting.
        viewModel.init(intent.extras)
    }

    override fun onWarehouseLoad(wareHouse: WareHouse?) {
        super.onWarehouseLoad(wareHouse)

        // Loading starts here rather than in onCreate, so the fetch runs only after the superclass
        // has handled the warehouse.
        load()
    }

    private fun initViewModel() {
        viewModel.getData().observe(this, { response ->
            val apiResponse = response.response
            when (response.status) {
                SUCCESS -> {
                    SabianUtilities.hideLoadingDialog()
                    // A SUCCESS status is expected to carry a non-null response with non-null
                    // data; if either is null, the double-bang throws.
                    val stocks = apiResponse!!.data!!
                    // The stocks go back to the view model; the adapter is filled later by the
                    // content observer, not here.
                    viewModel.init(stocks)

                    if (stocks.isEmpty()) {
                        showError("0 items", "No items found in stock", { load() }, true)
                    }
                }
                LOADING -> {
                    hideError()
                    SabianUtilities.showLoadingDialog(this, "Loading stock", "Please wait")
                }
                ERROR -> {
                    SabianUtilities.hideLoadingDialog()
                    showError(apiResponse!!.title, apiResponse.message, { load() }, true)
                }
                else -> {
                }
            }
        })

        viewModel.content.observe(this, { stocks ->
            adapter?.apply {
                setContents(stocks)
                notifyDataSetChanged()
            } ?: run {
                adapter = StockListAdapter(stocks)
                findViewById<RecyclerView>(R.id.rcl_FactoryWarehouseHistoryItems).adapter = adapter
            }

            if (stocks.isEmpty())
                showError("0 results", "No results found", { load() }, true, "Retry")
        })

        viewModel.search.observe(this, { result ->
            if (result.status == SUCCESS) {
                val apiResponse = result.response
                adapter?.setContents(apiResponse!!.data!!)
                adapter?.notifyDataSetChanged()
            }
        })

        viewModel.dateFrom.observe(this, {
            // Today's date shows as "Today" and the day before as "Yesterday". Any other date uses
            // the pattern of day, short weekday name, month number and year.
            val text = when (it) {
                LocalDate.now() -> "Today"
                LocalDate.now().minusDays(1) -> "Yesterday"
                else -> it.toString("dd EE MM yyyy")
            }

            buttonFrom.text = "$text"
        })

        viewModel.dateTo.observe(this, {
            val text = when (it) {
                LocalDate.now() -> "Today"
                LocalDate.now().minusDays(1) -> "Yesterday"
                else -> it.toString("dd EE MM yyyy")
            }

            buttonTo.text = "$text"
        })

        viewModel.showDateFrom.observe(this, {
            val selectedDate = it.selectedDate.toDate()
            // When the view model gives no upper bound, today is used, so future dates cannot be
            // picked.
            val maximumDate = (it.maximumDate ?: LocalDate.now()).toDate()

            val maxCalendar = Calendar.getInstance()
            maxCalendar.time = maximumDate
            val selectedCalendar = Calendar.getInstance()
            selectedCalendar.time = selectedDate

            val datePickerDialog = DatePickerDialog()
            datePickerDialog.initialize(
                { _, year, monthOfYear, dayOfMonth ->
                    maxCalendar.set(Calendar.YEAR, year)
                    maxCalendar.set(Calendar.MONTH, monthOfYear)
                    maxCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                    val date = LocalDate.fromDateFields(maxCalendar.time)
                    viewModel.setDateFrom(date)

                    load()
                },
                selectedCalendar[Calendar.YEAR],
                selectedCalendar[Calendar.MONTH],
                selectedCalendar[Calendar.DAY_OF_MONTH]
            )

            datePickerDialog.maxDate = maxCalendar
            datePickerDialog.accentColor = resources.getColor(R.color.uwanjani_theme_color)
            // The fragment tag is the current timestamp, so each picker shown gets its own tag.
            datePickerDialog.show(supportFragmentManager, DateTime.now().toString())
        })

        // Same flow as the from-date picker, but the chosen date is stored with setDateTo.
        viewModel.showDateTo.observe(this, {
            val selectedDate = it.selectedDate.toDate()
            val maximumDate = (it.maximumDate ?: LocalDate.now()).toDate()

            val maxCalendar = Calendar.getInstance()
            maxCalendar.time = maximumDate
            val selectedCalendar = Calendar.getInstance()
            selectedCalendar.time = selectedDate

            val datePickerDialog = DatePickerDialog()
            datePickerDialog.initialize(
                { _, year, monthOfYear, dayOfMonth ->
                    maxCalendar.set(Calendar.YEAR, year)
                    maxCalendar.set(Calendar.MONTH, monthOfYear)
                    maxCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                    val date = LocalDate.fromDateFields(maxCalendar.time)
                    viewModel.setDateTo(date)

                    load()
                },
                selectedCalendar[Calendar.YEAR],
                selectedCalendar[Calendar.MONTH],
                selectedCalendar[Calendar.DAY_OF_MONTH]
            )

            datePickerDialog.maxDate = maxCalendar
            datePickerDialog.accentColor = resources.getColor(R.color.uwanjani_theme_color)
            datePickerDialog.show(supportFragmentManager, DateTime.now().toString())
        })

        registerDefaultObservers(viewModel)
    }

    private fun initElements() {
        mainContainer = findViewById<RelativeLayout>(R.id.rll_MainFactoryHistoryContainer)

        buttonFrom = findViewById(R.id.sbt_FactoryWarehouseHistoryDateFrom)
        buttonTo = findViewById(R.id.sbt_FactoryWarehouseHistoryDateTo)

        // These labels show until the view model's dateFrom and dateTo emit their formatted
        // values.
        buttonFrom.text = "Today"
        buttonTo.text = "Today"

        buttonFrom.setOnClickListener {
            viewModel.pickDateFrom()
        }

        buttonTo.setOnClickListener {
            viewModel.pickDateTo()
        }

        findViewById<RecyclerView>(R.id.rcl_FactoryWarehouseHistoryItems)?.apply {

            // A vertical, non-reversed layout with vertical scrolling turned on explicitly.
            layoutManager = SabianFlexibleScrollLayoutManager(this@FactoryWarehouseVariantsActivity, RecyclerView.VERTICAL, false)
                .setCanScrollVertically(true)

            addItemDecoration(
                SabianRecyclerMarginTopDecorator(
                    resources.getDimensionPixelSize(
                        R.dimen.ent_stock_item_margin
                    )
                )
            )

            // The list's size changes with each load and search, so a fixed size is not promised
            // to the RecyclerView.
            setHasFixedSize(false)
        }
    }

    override fun initMenu() {
        appMenu?.setAllowSearch(true)
        appMenu?.setOnSearchListener(object : SabianAppMenu.OnSearchListener {

            override fun onSearch(text: String?) {
                // A null search text is sent as an empty string, so the view model always receives
                // a non-null query.
                viewModel.search(text ?: "")
            }

            override fun onSearchOpen() {
                // The profile area is hidden while the search field is open and shown again when
                // search closes.
                profileHolder?.visibility = View.GONE
            }

            override fun onSearchClose() {
                profileHolder?.visibility = View.VISIBLE
            }
        })

        // The search listener is set before the superclass builds the menu. The title is assigned
        // afterwards, so it replaces any title the superclass sets.
        super.initMenu()

        // Custom action bar title
        supportActionBar?.title = "Variance"
    }

    /** DATA PRESENTERS **/

    fun load() {
        viewModel.get()
    }

    override fun getMenuTitle(wareHouse: WareHouse?): String {
        // A null warehouse or name shows as "Variance".
        return wareHouse?.name?.let { "Variance ($it)" } ?: "Variance"
    }

    override fun initBottomMenu(): Boolean {
        return false
    }

    /**
     * Created lazily on first access through the sabianViewModels factory, which is given the
     * application instance.
     */
    protected val viewModel: FactoryWarehouseStockVarianceViewModel by sabianViewModels {
        FactoryWarehouseStockVarianceViewModel(application)
    }
}
