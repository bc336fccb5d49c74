/*
 * Shows a filterable, pull-to-refresh list of sales deposits and lets the user open a screen to
 * add a new one. Button taps and picker choices are passed to the view model's filter, and each
 * date change or finished new deposit calls load, which asks the view model to fetch again.
 * Results come back through observed LiveData: the data stream drives the loader and error
 * overlay, while the content and search streams replace the adapter's list. The swipe handler,
 * refresh, showLoader and hideLoader share the isRefresh flag, so a swipe shows only the
 * refresher's spinner instead of the blocking dialog.
 */
package com.nortatra.uwanjaniE.modules.sales.activities.deposits

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.operations.ActivityLoadHandler
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modules.sales.activities.SalesActivity
import com.nortatra.uwanjaniE.modules.sales.adapters.deposit.SalesDepositAdapter
import com.nortatra.uwanjaniE.modules.sales.viewModels.deposits.SalesDepositsViewModel
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.util.Calendar

import org.joda.time.DateTime
import org.joda.time.LocalDate

class SalesDepositsActivity : SalesActivity() {

    private val viewModel by sabianViewModels<SalesDepositsViewModel> { SalesDepositsViewModel(application) }

    /**
     * True while a fetch was started by a swipe or by refresh; hideLoader resets it when that
     * round ends in SUCCESS or ERROR.
     */
    private var isRefresh:Boolean = false

    /**
     * Created on the first content emission and reused after that, so it stays null until then.
     */
    private var adapter: SalesDepositAdapter? = null

    private lateinit var buttonFrom: SabianButtonText
    private lateinit var buttonTo: SabianButtonText
    private lateinit var buttonWarehouse: SabianButtonText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ent_activity_sales_deposits)

        initMenu()
        // Views must be bound before initViewModel, because an observer can run as soon as it is
        // attached if its LiveData already holds a value, and writing to an unset lateinit button
        // would throw.
        initElements()
        initViewModel()

        // The observers are attached before this call, so anything it emits through them is
        // received.
        viewModel.init(intent.extras)
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        load()
    }

    override fun initMenu()
    {
        super.initMenu()
        supportActionBar!!.title = "Sales Deposit"
    }

    private fun initElements()
    {
        mainContainer = findViewById(R.id.ll_SalesDepositContainer)

        buttonFrom = findViewById(R.id.sbt_SalesDepositsFilterDateFrom)
        buttonTo = findViewById(R.id.sbt_SalesDepositsFilterDateTo)
        buttonWarehouse = findViewById(R.id.sbt_SalesDepositsFilterWarehouse)

        buttonFrom.setOnClickListener { viewModel.filter.pickDateFrom() }
        buttonTo.setOnClickListener { viewModel.filter.pickDateTo() }
        buttonWarehouse.setOnClickListener { viewModel.filter.pickWarehouses() }

        val newItem: RelativeLayout = findViewById(R.id.rll_SalesDepositNewItem)
        newItem.setOnClickListener { viewModel.addNewDeposit() }

        val items: RecyclerView = findViewById(R.id.rcl_SalesDepositItems)
        items.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        items.addItemDecoration(SabianRecyclerMarginTopDecorator(items.resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)))

        val refresher: SwipyRefreshLayout = findViewById(R.id.srl_SalesDepositsRefresher)
        refresher.setColorSchemeColors(ContextCompat.getColor(this, R.color.uwanjani_theme_color))
        // The swipe direction is ignored: both directions set isRefresh and reload.
        refresher.setOnRefreshListener { direction -> run { isRefresh = true;load() } }
    }

    private fun initViewModel()
    {

        viewModel.data.observe(this, Observer {

            val response = it.response

            // LOADING shows the dialog, SUCCESS and ERROR close it, and CREATED appends stocks;
            // any other status is ignored.
            when (it.status) {
                StateData.DataStatus.LOADING -> {
                    hideError()
                    showLoader("Loading", "Please wait")
                }
                StateData.DataStatus.SUCCESS -> {
                    // The loaded payload is passed back into the view model's init overload, and
                    // the rows on screen are redrawn by the content observer, not here. Both !!
                    // throw if a SUCCESS arrives without data.
                    viewModel.init(response!!.data!!)
                    hideLoader()
                }
                StateData.DataStatus.ERROR -> {
                    hideLoader()
                    // The retry action reloads with the filter as it stands.
                    showError(response!!.title, response.message, { load() }, true)
                }
                StateData.DataStatus.CREATED->{
                    // Each item in the created payload is added on its own through addStock.
                    for (stock in response!!.data!!)
                    {
                        viewModel.addStock(stock)
                    }
                }
                else -> {}
            }

        })

        viewModel.content.observe(this, Observer{
            // The first emission creates the adapter and attaches it to the list. Later emissions
            // swap the list and redraw every row.
            if(adapter != null){
                adapter!!.deposits = it
                adapter!!.notifyDataSetChanged()
            }
            else{
                adapter = SalesDepositAdapter(it)
                findViewById<RecyclerView>(R.id.rcl_SalesDepositItems).adapter = adapter
            }

            // An empty list is still set on the adapter, and then the error overlay with a reload
            // action covers it.
            if(it.isEmpty()){
                showError("No deposits","No deposits have been submitted.",{ load() },true)
            }
        })

        viewModel.search.observe(this, Observer{
            if(it.status == StateData.DataStatus.SUCCESS){
                // Search results that arrive before the first content emission are dropped,
                // because there is no adapter yet.
                if(adapter != null){
                    adapter!!.deposits = it.response!!.data!!
                }
                adapter?.notifyDataSetChanged()
            }
        })

        // This observer and the selected-warehouse observer both write the same button, so
        // whichever emits last decides its label. A null selection leaves the label blank.
        viewModel.terms.warehouseTerm.observe(this, Observer{buttonWarehouse.text = "Select $it"})

        viewModel.filter.selectedWarehouse.observe(this, Observer{
            buttonWarehouse.text = it?.name ?: ""
        })
        viewModel.filter.dateFrom.observe(this, Observer{
            // The date is compared with the current date at the moment of emission. Any other date
            // uses the Joda pattern: day 5 of month 3 falling on a Tuesday gives "05 Tue 03"
            // followed by the year, with the weekday name taken from the default locale.
            buttonFrom.text = if(it == LocalDate.now()){
                "Today"
            }
            else if(it == LocalDate.now().minusDays(1)){
                "Yesterday"
            }
            else{
                it.toString("dd EE MM yyyy")
            }
        })
        viewModel.filter.dateTo.observe(this, Observer{
            buttonTo.text = if(it == LocalDate.now()){
                "Today"
            }
            else if(it == LocalDate.now().minusDays(1)){
                "Yesterday"
            }
            else{
                it.toString("dd EE MM yyyy")
            }
        })

        viewModel.filter.showDateFrom.observe(this, Observer {

            val existingDate = it.selectedDate
            // With no maximum set, the picker cannot go past today.
            val maxDate = it.maximumDate ?: LocalDate.now()
            val calendarMax = Calendar.getInstance()
            calendarMax.time = maxDate.toDate()
            val calendarExisting = Calendar.getInstance()
            // The dialog opens on the date that is currently selected.
            calendarExisting.time = existingDate.toDate()

            val datePicker = DatePickerDialog().also { datePickerDialog ->
                datePickerDialog.initialize(
                    { _, year, month, day ->
                        calendarMax.set(Calendar.YEAR, year)
                        // The callback's month goes straight into Calendar.MONTH with no offset,
                        // since the picker uses the same zero-based months as Calendar.
                        calendarMax.set(Calendar.MONTH, month)
                        calendarMax.set(Calendar.DAY_OF_MONTH, day)

                        // Writing the backing field sets the start date directly, and load then
                        // fetches with it. fromDateFields keeps only the day, month and year.
                        viewModel.filter._dateFrom = LocalDate.fromDateFields(calendarMax.time)
                        load()

                    },
                    calendarExisting.get(Calendar.YEAR),
                    calendarExisting.get(Calendar.MONTH),
                    calendarExisting.get(Calendar.DAY_OF_MONTH)
                )
                datePickerDialog.maxDate = calendarMax
                datePickerDialog.accentColor = ContextCompat.getColor(
                    this,
                    R.color.uwanjani_theme_color
                )
            }

            // A timestamp is used as the fragment tag, so each dialog that is shown gets its own
            // tag.
            datePicker.show(supportFragmentManager, DateTime.now().toString())

        })
        // This works like the start-date picker, except the choice is written to _dateTo.
        viewModel.filter.showDateTo.observe(this, Observer {

            val existingDate = it.selectedDate
            val maxDate = it.maximumDate ?: LocalDate.now()
            val calendarMax = Calendar.getInstance()
            calendarMax.time = maxDate.toDate()
            val calendarExisting = Calendar.getInstance()
            calendarExisting.time = existingDate.toDate()

            val datePicker = DatePickerDialog().also { datePickerDialog ->
                datePickerDialog.initialize(
                    { _, year, month, day ->
                        calendarMax.set(Calendar.YEAR, year)
                        calendarMax.set(Calendar.MONTH, month)
                        calendarMax.set(Calendar.DAY_OF_MONTH, day)

                        viewModel.filter._dateTo = LocalDate.fromDateFields(calendarMax.time)
                        load()

                    },
                    calendarExisting.get(Calendar.YEAR),
                    calendarExisting.get(Calendar.MONTH),
                    calendarExisting.get(Calendar.DAY_OF_MONTH)
                )
                datePickerDialog.maxDate = calendarMax
                datePickerDialog.accentColor = ContextCompat.getColor(
                    this,
                    R.color.uwanjani_theme_color
                )
            }

            datePicker.show(supportFragmentManager, DateTime.now().toString())

        })

        viewModel.addNewDeposit.observe(this, Observer{
            // Emissions with proceed false are ignored.
            if(it.proceed){
                addDeposit()
            }
        })

        registerDefaultObservers(viewModel)
    }

    /**
     * Every reload goes through here, so a filter change, a retry, a swipe and a returned deposit
     * all call the same view model get.
     */
    fun load() {
        viewModel.get()
    }

    private fun refresh()
    {
        // The spinner is switched on by hand because this path starts without a swipe; hideLoader
        // switches it off.
        findViewById<SwipyRefreshLayout>(R.id.srl_SalesDepositsRefresher).isRefreshing = true
        isRefresh = true
        load()
    }

    private fun addDeposit()
    {
        val intent = Intent( this, SalesNewDepositActivity::class.java)
        // 1099 is the request code for a new deposit, checked in OnActivityHandlers
        startActivityForResult(intent, SalesNewDepositActivity.NEW_DEPOSIT_REQUEST_CODE)
    }

    private fun showLoader(title: String, subTitle: String)
    {
        // During a swipe refresh the refresher's own spinner is the indicator, so no blocking
        // dialog is shown.
        if(!isRefresh) {
            SabianUtilities.showLoadingDialog(this, title, subTitle)
        }
    }

    private fun hideLoader()
    {
        if(!isRefresh){
            SabianUtilities.hideLoadingDialog()
        }
        else{
            findViewById<SwipyRefreshLayout>(R.id.srl_SalesDepositsRefresher).isRefreshing = false
        }
        // Reset here so the next load that a swipe did not start uses the dialog again.
        isRefresh = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each result is wrapped in a new handler, which dispatches on the request code.
        OnActivityHandlers(requestCode, resultCode, data).handle()
    }

    override fun initBottomMenu(): Boolean {
        return false
    }

    private inner class OnActivityHandlers(requestCode: Int, resultCode: Int, data: Intent?) : ActivityLoadHandler(requestCode, resultCode, data){
        override fun handle() {
            // Request codes other than the new-deposit one are ignored.
            when(requestCode){
                SalesNewDepositActivity.NEW_DEPOSIT_REQUEST_CODE->handleNewDeposit()
            }
        }

        private fun handleNewDeposit(){
            // Only an OK result reloads the list, and it shows the swipe spinner while doing so.
            // Any other result only writes a log line.
            if (resultCode == RESULT_OK){
                SabianUtilities.WriteLog("Yeap. Loaded buddy")
                refresh()
            }
            else{
                SabianUtilities.WriteLog("No deposits assigned")
            }
        }
    }
}
