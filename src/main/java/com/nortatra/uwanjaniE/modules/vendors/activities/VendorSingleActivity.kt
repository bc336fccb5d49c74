/*
 * Shows a vendor's current stock in a vertical list, loaded through a view model that also handles
 * attendance check-in and check-out. onCreate sets up the layout, observers and menus, then passes
 * the intent extras to the view model. Only if that succeeds does the activity register itself as
 * attendance listener and fire the UI-load event. Once the vendor loads, a stock fetch starts; its
 * LOADING, SUCCESS and ERROR states drive a loading dialog, the list contents or an error view
 * with retry, and search results replace the list contents.
 */
package com.nortatra.uwanjaniE.modules.vendors.activities

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.broadcasters.ActionActivityLoad
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.operations.SabianAppMenu
import com.nortatra.uwanjani.structures.SabianAttendance
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.adapters.stock.StockListAdapter
import com.nortatra.uwanjaniE.modules.sales.activities.SalesAttendanceActivity
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.attendance.ISalesAttendanceViewModel
import com.nortatra.uwanjaniE.modules.vendors.structures.Vendor
import com.nortatra.uwanjaniE.modules.vendors.viewModels.VendorSingleViewModel
import com.nortatra.uwanjaniE.operations.BottomMenu
import java.io.Serializable

class VendorSingleActivity : VendorActivity(),
    SalesAttendanceActivity.OnAttendanceListener {
    /**
     * Built on the first content emission and then reused, so later emissions only swap its
     * contents.
     */
    private var adapter: StockListAdapter? = null

    /**
     * Declared by the attendance interface for the base class, but the delegate always builds a
     * VendorSingleViewModel, which makes the cast on the next property hold.
     */
    override val attendanceViewModel: ISalesAttendanceViewModel by sabianViewModels<VendorSingleViewModel> {
        VendorSingleViewModel(application)
    }
    val viewModel by lazy { attendanceViewModel as VendorSingleViewModel }

    companion object {
        /**
         * Either code, returned with RESULT_OK, triggers a stock refresh in onActivityResult.
         */
        const val REQUEST_CODE_ISSUE = 10191
        const val REQUEST_CODE_RETURN = 10192
    }

    override fun onCreate(instance: Bundle?){
        super.onCreate(instance)
        setContentView(R.layout.ent_warehouse_activity_sales_main)
        initElements();
        initAttendanceViewModel()
        initMenu()

        // If the view model rejects the extras, setup stops here, with no attendance listener and
        // no load event.
        if(!viewModel.init(intent.extras)) return
        onAttendanceListener = this
        triggerPageEvent(ActionActivityLoad.ACTIVITY_LOAD_UI);
    }

    private fun initElements(){
        mainContainer = findViewById<RelativeLayout>(R.id.rll_MainSalesItemsContainer)

        findViewById<RecyclerView>(R.id.rcl_SalesItems).let {
            it.addItemDecoration(SabianRecyclerMarginTopDecorator(
                it.resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)
            ).setApplyTopAndBottom(true));
            it.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        }
    }

    override fun initAttendanceViewModel() {
        super.initAttendanceViewModel()
        viewModel.getData().observe(this){
            when(it.status){
                StateData.DataStatus.LOADING -> {
                    hideError()
                    SabianUtilities.showLoadingDialog(this, "Loading stock", "Please wait")
                }
                StateData.DataStatus.SUCCESS -> {
                    SabianUtilities.hideLoadingDialog()
                    // The SUCCESS payload goes back into the view model's init; response and data
                    // are both dereferenced with !!, so a SUCCESS without data throws.
                    viewModel.init(it.response!!.data!!)
                }
                StateData.DataStatus.ERROR -> with(it.response!!) {
                    SabianUtilities.hideLoadingDialog()
                    // The error view offers load() as its retry action.
                    showError(title, message, { load() }, true)
                }
                else -> {}
            }
        }
        viewModel.content.observe(this){
            // With an adapter present, contents are swapped and the list redrawn; the elvis branch
            // runs only while adapter is null, creating it and attaching it to the RecyclerView.
            adapter?.apply { setContents(it) }?.also{_ -> adapter?.notifyDataSetChanged()}
                    ?: StockListAdapter(it).also{ newAdapter -> adapter = newAdapter}
                        .also { findViewById<RecyclerView>(R.id.rcl_SalesItems).adapter = it }
            // An empty result still updates the list, then covers it with a retryable error.
            if(it.isEmpty()) showError("0 results", "No items found in stock", { load() }, true)
        }
        viewModel.search.observe(this){
            // Loading and error states of a search are ignored; only SUCCESS touches the list.
            if(it.status != StateData.DataStatus.SUCCESS) return@observe
            var items = it.response!!.data!!;
            adapter?.setContents(items);
            adapter?.notifyDataSetChanged();
            // An empty search shows an error without retry, while a non-empty one clears any
            // earlier error.
            if(items.isEmpty()) showError("0 results", "No items found in stock", null, true)
            else hideError()
        }
    }

    fun load(){ viewModel.get() }
    fun refresh(){
        load()
    }

    override fun initBottomMenu(): Boolean {
        bottomMenu = BottomMenu(this, findViewById<RecyclerView>(R.id.rcl_HorizontalLayout))
        bottomMenu?.initMenu()
        return true;
    }

    override fun initBottomMenuKeys(){
        super.initBottomMenuKeys();
        // Each key opens a screen for the loaded vendor, passing its OutletID and name; _vendor
        // must be set by then, or !! throws.
        bottomMenu?.registerMenuKey("issue_item"){
            startActivityForResult(Intent(this, VendorIssueActivity::class.java)
                .also{
                it.putExtra("intentCustomerID", viewModel._vendor!!.OutletID)
                it.putExtra("intentCustomerName", viewModel._vendor!!.name)
                }, REQUEST_CODE_RETURN)
        }
        bottomMenu?.registerMenuKey("returns"){
            startActivityForResult(Intent(this, VendorReturnActivity::class.java)
                .also{
                    it.putExtra("intentCustomerID", viewModel._vendor!!.OutletID)
                    it.putExtra("intentCustomerName", viewModel._vendor!!.name)
                }, REQUEST_CODE_RETURN)
        }

    }

    override fun initMenu() {
        appMenu?.setAllowSearch(true);
        appMenu?.setOnSearchListener(object : SabianAppMenu.OnSearchListener {
            override fun onSearchOpen() {  }
            // A null query is searched as an empty string.
            override fun onSearch(str: String?) { viewModel.search(str ?: "") }
            override fun onSearchClose() {  }
        });

        super.initMenu()
        supportActionBar?.title = "Current Stock Level"
    }

    override fun onVendorLoad(vendor: Vendor?){
        super.onVendorLoad(vendor)
        // Resetting the title first stops the vendor suffix from piling up when the vendor loads
        // again.
        supportActionBar?.title = "Current Stock Level"
        if(vendor != null && supportActionBar != null) supportActionBar!!.let {
            // For a vendor named "Mama" the title becomes "Current Stock Level (Mama)".
            supportActionBar?.title = "${supportActionBar?.title} (${vendor.name})"
        }
        // The stock fetch waits until the vendor callback has run.
        load()
    }

    override fun onAttendanceSuccess(
        customer: Customer?,
        attendance: SabianAttendance
    ) {
        // An online check-in shows "Checked in successfully"; an offline check-out shows "Checked
        // out offline successfully".
        SabianToast.MessageType.SUCCESS.let { SabianUtilities.DisplayMessage(this, "${
            if(attendance.isCheckOut) "Checked out" else "Checked in"}${
                if(attendance.isOnline) " " else " offline "
            }successfully", it) }
        // Only a check-out hands the customer's OutletID back to the caller and closes the screen;
        // a check-in leaves it open.
        if(attendance.isCheckOut)
            setResult(RESULT_OK, Intent().also { it.putExtra("IntentCustomerCheckedOutID", customer?.OutletID as Serializable?) })
        if(attendance.isCheckOut) finish()
    }
    override fun onAttendanceError(
        customer: Customer?,
        errorTitle: String,
        error: String,
        statusCode: Int
    ) {
        SabianUtilities.DisplayMessage(this, "${errorTitle} : ${error}")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Cancelled results and other request codes leave the list as it is.
        if(resultCode == RESULT_OK &&
            (
                requestCode == REQUEST_CODE_ISSUE
                || requestCode == REQUEST_CODE_RETURN
            ))
            refresh()
    }
}
