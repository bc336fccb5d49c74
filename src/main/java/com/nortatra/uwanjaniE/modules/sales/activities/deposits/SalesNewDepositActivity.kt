/*
 * Lets the user build up a list of new sales deposits, send them together, and hand the created
 * deposits back to the calling screen. onCreate wires the views, registers observers on the view
 * model, and only then passes the intent extras to viewModel.init. The content, search and
 * onStockChanged streams each replace the adapter's list. The data stream tracks the send: it
 * locks the proceed button while sending, and on success it returns the deposits as JSON and
 * finishes. addNewDeposit payloads open SalesNewDepositModal, whose callback feeds the entered
 * deposit back through addStock.
 */
package com.nortatra.uwanjaniE.modules.sales.activities.deposits

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorbevan.controls.SabianButtonFloat
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.extensions.toJson
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modules.sales.activities.SalesActivity
import com.nortatra.uwanjaniE.modules.sales.adapters.deposit.ItemSalesDeposit
import com.nortatra.uwanjaniE.modules.sales.adapters.deposit.SalesDepositAdapter
import com.nortatra.uwanjaniE.modules.sales.modals.SalesNewDepositModal
import com.nortatra.uwanjaniE.modules.sales.structures.SalesDeposit
import com.nortatra.uwanjaniE.modules.sales.structures.deposit.SalesDepositNewPayload
import com.nortatra.uwanjaniE.modules.sales.viewModels.deposits.SalesDepositsViewModel

class SalesNewDepositActivity : SalesActivity(), ItemSalesDeposit.OnSalesDepositEditListener {

    companion object {
        const val NEW_DEPOSIT_REQUEST_CODE = 1099
        /**
         * Intent extra key under which the created deposits are returned as a JSON string.
         */
        const val NEW_DEPOSITS_RESULT_CODE = "newDeposits"
    }

    /**
     * Lazily built through sabianViewModels with a factory lambda that passes the application.
     */
    private val viewModel: SalesDepositsViewModel by sabianViewModels { SalesDepositsViewModel(application) }
    /**
     * Stays null until content first emits. After that the same adapter is reused and only its
     * list is swapped.
     */
    private var adapter: SalesDepositAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ent_activity_sales_new_deposit)
        // Initialize core structures
        initMenu()
        initElements()
        // Observers are registered here, before viewModel.init below receives the intent extras,
        // so the screen is already listening when init runs.
        initViewModel()
        // Use viewModel (If any...)
        viewModel.init(intent.extras)
    }

    override fun initMenu() {
        super.initMenu()
        // The !! throws if the activity's theme provides no action bar.
        supportActionBar!!.title = "Sales Deposit"
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        // Editing starts only once the base class reports the view model ready, not directly in
        // onCreate.
        viewModel.initEdit()
    }

    private fun initElements() {
        // Initialize proceed
        findViewById<SabianButtonFloat>(R.id.sbl_SalesDepositItemsProceed).let {
            it.setImageVector(R.drawable.vc_check_24dp, R.color.uwanjani_white_color)
            // Proceed does not validate anything here; submit simply asks the view model to post
            // the current list.
            it.setOnClickListener { submit() }
        }
        //Initialize new deposit request...
        findViewById<RelativeLayout>(R.id.rll_SalesDepositNewItem).setOnClickListener {
            viewModel.addNewDeposit()
        }
        // Tweak main container
        mainContainer = findViewById<LinearLayout>(R.id.ll_SalesDepositContainer)
        //Initialize activity elements
        findViewById<RecyclerView>(R.id.rcl_SalesDepositItems).let { deposits ->
            deposits.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            // Adds a top margin of ent_stock_item_margin pixels above each deposit row.
            deposits.addItemDecoration(
                SabianRecyclerMarginTopDecorator(
                    deposits.resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)
                )
            )
        }
    }

    private fun initViewModel() {
        viewModel.data.observe(this) {
            when (it.status) {
                StateData.DataStatus.CREATING -> {
                    // Disabling proceed while sending stops a second tap from posting the same
                    // deposits again.
                    findViewById<SabianButtonFloat>(R.id.sbl_SalesDepositItemsProceed).isEnabled = false
                    SabianUtilities.showLoadingDialog(this, "Sending", "Please wait")
                }
                StateData.DataStatus.CREATED -> {
                    // Enable button
                    findViewById<SabianButtonFloat>(R.id.sbl_SalesDepositItemsProceed).isEnabled = true
                    // Hide loading dialog
                    SabianUtilities.hideLoadingDialog()
                    // Display success message
                    SabianUtilities.DisplayMessage(
                        this, "Deposit has been captured successfully", SabianToast.MessageType.SUCCESS
                    )
                    // Go back and refresh previous activity
                    val intent = Intent()
                    // Filter created stock
                    val deposits = it.response!!.data!!
                    // The response data is asserted non-null and passed to filterCreatedStock
                    // before the same list is serialized into the result intent.
                    viewModel.filterCreatedStock(deposits)
                    intent.putExtra(NEW_DEPOSITS_RESULT_CODE, deposits.toJson())
                    setResult(RESULT_OK, intent)
                    // Close this activity
                    finish()
                }
                StateData.DataStatus.ERROR -> {
                    // Enable button
                    findViewById<SabianButtonFloat>(R.id.sbl_SalesDepositItemsProceed).isEnabled = true
                    // Hide loading dialog
                    SabianUtilities.hideLoadingDialog()
                    // The message joins the response title and message, so a title of "Error" and
                    // a message of "Timeout" show as "Error : Timeout".
                    SabianUtilities.DisplayMessage(this, "${it.response!!.title} : ${it.response!!.message}")
                }
                else -> {}
            }
        }

        viewModel.content.observe(this) {
            if (adapter != null) {
                // Each emission replaces the whole list and redraws every row.
                adapter!!.deposits = it
                adapter!!.notifyDataSetChanged()
            } else {
                adapter = SalesDepositAdapter(it)
                findViewById<RecyclerView>(R.id.rcl_SalesDepositItems).adapter = adapter
            }
            // An empty list shows the error panel with an "Add New" action that re-triggers
            // addNewDeposit. The panel is hidden again when newStockAdded emits true.
            if (it.isEmpty()) {
                // Display relevant error if need be...
                showError(
                    "No new deposits",
                    "No new deposits have been submitted.", { viewModel.addNewDeposit() }, true,
                    "Add New"
                )
            }
        }

        viewModel.search.observe(this) {
            if (it.status == StateData.DataStatus.SUCCESS) {
                //Let's update list of items
                if (adapter != null) {
                    // Search results are dropped if no adapter exists yet. The payload is cast
                    // straight to List<SalesDeposit>.
                    adapter!!.deposits = it.response!!.data!! as List<SalesDeposit>
                }
                adapter?.notifyDataSetChanged()
            }
        }

        viewModel.onStockChanged.observe(this) {
            if (adapter != null) {
                // Same replace-and-redraw as content, but it never creates the adapter.
                adapter!!.deposits = it
            }
            adapter?.notifyDataSetChanged()
        }

        viewModel.addNewDeposit.observe(this) {
            // A payload with proceed false is ignored and opens no modal.
            if (it.proceed) {
                addDeposit(it)
            }
        }
        viewModel.newStockAdded.observe(this) {
            if (it) {
                hideError()
            }
        }

        // The base class's own observers are attached after this screen's handlers.
        registerDefaultObservers(viewModel)
    }

    private fun addDeposit(depositPayload: SalesDepositNewPayload) {
        // The modal receives the payload's warehouses and totalSales. On confirm it passes the
        // entered deposit to addStock with true.
        SalesNewDepositModal(this, depositPayload.warehouses, depositPayload.totalSales){
            // Add the new deposit to the list
            viewModel.addStock(it, true)
        }.show()
    }

    private fun submit() {
        // We can now submit...
        viewModel.post()
    }

    override fun initBottomMenu(): Boolean {
        // Answers false to the base class's bottom-menu hook for this screen.
        return false
    }
}
