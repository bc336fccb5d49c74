/*
 * Shows an expense report: a list of expenses filtered by a date range and a warehouse, plus a
 * control that starts the new-expense screen. The activity only renders and forwards taps, while
 * the view model holds the filter state, runs loads through get() and sends results back over
 * LiveData that the activity observes. onCreate wires the views, registers every observer and then
 * hands the intent extras to viewModel.init, and onViewModelReady starts the first load. The
 * isRefresh flag is shared by the swipe refresher, refresh(), showLoader and hideLoader, so a
 * pull-to-refresh load shows the swipe spinner instead of a blocking dialog.
 */
package com.nortatra.uwanjaniE.modules.sales.activities.expenses

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.internal.LinkedTreeMap
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modules.sales.activities.SalesActivity
import com.nortatra.uwanjaniE.modules.sales.adapters.expenses.SalesExpenseAdapter
import com.nortatra.uwanjaniE.modules.sales.viewModels.expenses.SalesExpensesViewModel
import com.nortatra.uwanjaniE.viewModels.AnyStockViewModel
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.operations.ActivityLoadHandler
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.util.Calendar

import org.joda.time.DateTime
import org.joda.time.LocalDate

class SalesExpensesActivity : SalesActivity() {
    private lateinit var buttonFrom: SabianButtonText
    private lateinit var buttonTo: SabianButtonText
    private lateinit var buttonWarehouse: SabianButtonText
    private var adapter: SalesExpenseAdapter? = null
    /**
     * True while a load started from the swipe refresher or refresh() is running; showLoader then
     * skips the dialog, and hideLoader stops the spinner and resets the flag to false.
     */
    private var isRefresh: Boolean = false

    /**
     * Created lazily through sabianViewModels with the application, on first access.
     */
    private val viewModel: SalesExpensesViewModel by sabianViewModels {
        SalesExpensesViewModel(this.application)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ent_activity_sales_expenses)
        initMenu()
        initElements()
        // Observers are attached before init(extras) runs, so every value that init publishes is
        // rendered.
        initViewModel()
        viewModel.init(intent.extras)
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        // The first load happens here, once the base class reports the view model as ready, not
        // directly in onCreate.
        load()
    }

    override fun initMenu() {
        super.initMenu()
        supportActionBar!!.title = "Expense(s) report"
    }

    private fun initElements() {
        mainContainer = findViewById<LinearLayout>(R.id.ll_SalesExpenseContainer)
        buttonFrom = findViewById(R.id.sbt_SalesExpensesFilterDateFrom)
        buttonTo = findViewById(R.id.sbt_SalesExpensesFilterDateTo)
        buttonWarehouse = findViewById(R.id.sbt_SalesExpensesFilterWarehouse)

        findViewById<RelativeLayout>(R.id.rll_SalesExpenseNewItem)
            .setOnClickListener {
                viewModel.addNewExpense()
            }

        findViewById<RecyclerView>(R.id.rcl_SalesExpenseItems).apply {
            layoutManager = LinearLayoutManager(this@SalesExpensesActivity, RecyclerView.VERTICAL, false)
            val dimen = resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)
            // Every list item gets a top margin taken from ent_stock_item_margin.
            this.addItemDecoration(SabianRecyclerMarginTopDecorator(dimen))
        }

        findViewById<SwipyRefreshLayout>(R.id.srl_SalesExpensesRefresher).apply {
            setColorSchemeColors(ContextCompat.getColor(this@SalesExpensesActivity, R.color.uwanjani_theme_color))
            setOnRefreshListener {
                // Marks this load as a refresh so the loader helpers drive the swipe spinner
                // instead of the dialog.
                isRefresh = true
                load()
            }
        }

        // The filter buttons only ask the filter to pick; the date pickers open when showDateFrom
        // or showDateTo emit below, and the chosen warehouse appears when selectedWarehouse emits.
        buttonFrom.setOnClickListener {
            viewModel.filter.pickDateFrom()
        }
        buttonTo.setOnClickListener {
            viewModel.filter.pickDateTo()
        }
        buttonWarehouse.setOnClickListener {
            viewModel.filter.pickWarehouses()
        }
    }

    private fun initViewModel() {
        // Load states: LOADING clears any error and shows the dialog, SUCCESS passes the response
        // data to the data-taking init overload before hiding the loader, and ERROR shows a forced
        // error whose action retries load(). SUCCESS and ERROR both require a non-null response,
        // and SUCCESS also requires non-null data, otherwise !! throws.
        viewModel.getData().observe(this, Observer {
            when (it.status) {
                StateData.DataStatus.LOADING -> {
                    hideError()
                    showLoader("Loading", "Please wait")
                }
                StateData.DataStatus.SUCCESS -> {
                    viewModel.init(it.response!!.data!!)
                    hideLoader()
                }
                StateData.DataStatus.ERROR -> {
                    hideLoader()
                    val response = it.response!!
                    showError(
                        title = response.title,
                        subTitle = response.message,
                        onClickAction = { load() },
                        isForce = true
                    )
                }
                else -> {}
            }
        })

        // The first emission creates the adapter and attaches it to the list; later emissions
        // replace its expenses and redraw everything. An empty list still goes to the adapter, and
        // a forced "No expenses" error with a retry action is shown as well.
        viewModel.content.observe(this, Observer {
            adapter?.run {
                expenses = it!!
                notifyDataSetChanged()
            } ?: run {
                adapter = SalesExpenseAdapter(it!!)
                findViewById<RecyclerView>(R.id.rcl_SalesExpenseItems)
                    .adapter = adapter

            }

            if (it.isEmpty()) {
                showError(
                    title = "No expenses",
                    subTitle = "No expenses have been submitted.",
                    onClickAction = { load() },
                    isForce = true
                )
            }
        })

        // Search results replace the adapter's expenses on SUCCESS only; if content has not
        // emitted yet there is no adapter, and the result is dropped.
        viewModel.search.observe(this, Observer {
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    adapter?.run {
                        expenses = it.response!!.data!!
                    }
                    adapter?.run { notifyDataSetChanged() }
                }
                else -> {}
            }
        })

        // Both this observer and selectedWarehouse write the same button, so whichever emits last
        // sets its text.
        viewModel.terms.warehouseTerm.observe(this, Observer {
            buttonWarehouse.text = "Select $it"
        })

        viewModel.filter.selectedWarehouse.observe(this, Observer {
            // A null warehouse clears the button text.
            buttonWarehouse.text = it?.name ?: ""
        })

        // Today's date shows "Today" and the day before shows "Yesterday"; any other date uses the
        // pattern two-digit day, short weekday name, two-digit month, four-digit year. A null date
        // reaches the else branch and throws on !!.
        viewModel.filter.dateFrom.observe(this, Observer {
            buttonFrom.text = when {
                it == LocalDate.now() -> {
                    "Today"
                }
                it == LocalDate.now().minusDays(1) -> {
                    "Yesterday"
                }
                else -> {
                    it!!.toString("dd EE MM yyyy")
                }
            }
        })

        viewModel.filter.dateTo.observe(this, Observer {
            // Same labelling rules as the From button.
            buttonTo.text = when {
                it == LocalDate.now() -> {
                    "Today"
                }
                it == LocalDate.now().minusDays(1) -> {
                    "Yesterday"
                }
                else -> {
                    it!!.toString("dd EE MM yyyy")
                }
            }
        })

        viewModel.filter.showDateFrom.observe(this, Observer { payload ->
            val selectedDate = payload.selectedDate
            val maximumDate = payload.maximumDate

            // When the payload has no maximum, today is the latest date that can be picked.
            val maxDate: LocalDate = maximumDate ?: LocalDate.now()
            val maximum = Calendar.getInstance().apply {
                time = maxDate.toDate()
            }

            val selected = Calendar.getInstance().apply {
                time = selectedDate.toDate()
            }

            // Calendar.MONTH and the dialog's month are both zero-based, so they pass between each
            // other without adjustment.
            val builder = DatePickerDialog().apply {
                initialize(
                    DatePickerDialog.OnDateSetListener { _, year, month, day ->
                        maximum.set(Calendar.YEAR, year)
                        maximum.set(Calendar.MONTH, month)
                        maximum.set(Calendar.DAY_OF_MONTH, day)
                        // The picked year, month and day are written into the maximum Calendar and
                        // converted back to a LocalDate; load() then reruns with the new start
                        // date.
                        viewModel.filter._dateFrom = LocalDate.fromDateFields(maximum.time)!!
                        load()
                    }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH)
                )
                this.maxDate = maximum
                accentColor = ContextCompat.getColor(this@SalesExpensesActivity, R.color.uwanjani_theme_color)
            }
            // The tag is the current timestamp string, so each dialog is shown under a different
            // tag.
            builder.show(this.supportFragmentManager, DateTime.now().toString())
        })

        // Mirrors showDateFrom, except that the picked date is written to _dateTo.
        viewModel.filter.showDateTo.observe(this, Observer { payload ->
            val selectedDate = payload.selectedDate
            val maximumDate = payload.maximumDate

            val maxDate: LocalDate = maximumDate ?: LocalDate.now()

            val maximum = Calendar.getInstance().apply {
                time = maxDate.toDate()
            }

            val selected = Calendar.getInstance().apply {
                time = selectedDate.toDate()
            }

            val builder = DatePickerDialog().apply {
                initialize(
                    DatePickerDialog.OnDateSetListener { _, year, month, day ->
                        maximum.set(Calendar.YEAR, year)
                        maximum.set(Calendar.MONTH, month)
                        maximum.set(Calendar.DAY_OF_MONTH, day)
                        viewModel.filter._dateTo = LocalDate.fromDateFields(maximum.time)!!
                        load()
                    },
                    selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH)
                )
                this.maxDate = maximum
                accentColor = ContextCompat.getColor(this@SalesExpensesActivity, R.color.uwanjani_theme_color)
            }
            builder.show(this.supportFragmentManager, DateTime.now().toString())
        })

        // Tapping the new-item control goes through viewModel.addNewExpense() first, and the
        // new-expense screen opens only when the resulting event has proceed set.
        viewModel.addNewExpense.observe(this, Observer {
            if (it.proceed) {
                addExpense()
            }
        })

        registerDefaultObservers(viewModel)
    }

    /**
     * Every reload path (first load, error retry, swipe, date pick, return from a new expense)
     * goes through viewModel.get(), and its states arrive through the getData observer.
     */
    fun load() {
        viewModel.get()
    }

    /**
     * Shows the swipe spinner from code and sets isRefresh, so this reload skips the blocking
     * dialog; hideLoader turns the spinner off when the load finishes.
     */
    private fun refresh() {
        findViewById<SwipyRefreshLayout>(R.id.srl_SalesExpensesRefresher).apply {
            this.isRefreshing = true
        }
        isRefresh = true
        load()
    }

    private fun addExpense() {
        // 1098 is the request code for creating a new expense
        startActivityForResult(Intent(this, SalesNewExpenseActivity::class.java), SalesNewExpenseActivity.NEW_EXPENSE_REQUEST_CODE)
    }

    private fun showLoader(title: String, subTitle: String) {
        // During a refresh the swipe spinner is already showing, so no dialog is added.
        if (!isRefresh) {
            SabianUtilities.showLoadingDialog(this, title, subTitle)
        }
    }

    private fun hideLoader() {
        if (!isRefresh) {
            SabianUtilities.hideLoadingDialog()
        } else {
            findViewById<SwipyRefreshLayout>(R.id.srl_SalesExpensesRefresher).apply {
                this.isRefreshing = false
            }
        }
        // Reset after every success or error, so the next load shows the dialog unless another
        // refresh sets the flag again.
        isRefresh = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The result is handled by the inner handler class below.
        OnActivityHandlers(requestCode, resultCode, data).handle()
    }

    override fun initBottomMenu(): Boolean {
        return false
    }

    private inner class OnActivityHandlers(requestCode: Int, resultCode: Int, data: Intent?) :
        ActivityLoadHandler(requestCode, resultCode, data) {
        /**
         * Only the new-expense request code is handled: RESULT_OK reloads the list through
         * refresh(), any other result is only logged, and other request codes are ignored.
         */
        override fun handle() {
            when (requestCode) {
                SalesNewExpenseActivity.NEW_EXPENSE_REQUEST_CODE -> {
                    if (resultCode == Activity.RESULT_OK) {
                        SabianUtilities.WriteLog("Yeap. Loaded buddy")
                        refresh()
                    } else {
                        SabianUtilities.WriteLog("No expenses assigned")
                    }
                }
            }
        }
    }
}
