/*
 * Shows a vendor's stock for return, lets the user search it, pick a warehouse, confirm the items
 * in a modal and submit the return through VendorStockReturnViewModel. onCreate builds the menu,
 * the list and the observers, then initialises the view model from the intent extras. After an
 * offline product load finishes, load() asks the view model for stock. From then on, the view
 * model's live data streams drive the loading dialogs, the list adapter, the confirm modal and the
 * error display. The wasCreating flag tells a failed submission apart from a failed stock load,
 * and the values captured from the confirm modal are what submit sends.
 */
package com.nortatra.uwanjaniE.modules.vendors.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianButtonFloat
import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.operations.SabianAppMenu
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.utilities.network.IResponseAction
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.activities.EnterpriseActivity
import com.nortatra.uwanjaniE.adapters.stock.StockListAdapter
import com.nortatra.uwanjaniE.modals.StoreConfirmStockModal
import com.nortatra.uwanjaniE.modules.sales.activities.ISellActivity
import com.nortatra.uwanjaniE.modules.vendors.structures.Vendor
import com.nortatra.uwanjaniE.modules.vendors.viewModels.VendorStockReturnViewModel
import com.nortatra.uwanjaniE.modules.warehouse.modals.WarehouseConfirmSalesStockReturnModal
import com.nortatra.uwanjaniE.structures.ProductStockReturn

/**
 * Open so subclasses can override load and submit.
 */
open class VendorReturnActivity : VendorActivity(), ISellActivity {


    /**
     * Filled from the confirm modal's confirm action and passed unchanged to viewModel.post by
     * submit.
     */
    protected var remarks: String? = null
    protected var signature: Bitmap? = null
    /**
     * salesSignature and the two amounts are only set when the modal is a
     * WarehouseConfirmSalesStockReturnModal; otherwise they keep their earlier values, starting at
     * null and 0.0.
     */
    protected var salesSignature: Bitmap? = null
    protected var receivedAmount: Double = 0.0
    protected var expectedAmount: Double = 0.0
    /**
     * True while a submission is in flight. It is set by submit and by the CREATING status, and
     * cleared on CREATED and ERROR, so an ERROR is handled as a submit failure rather than a load
     * failure.
     */
    private var wasCreating: Boolean = false
    private val viewModel: VendorStockReturnViewModel by sabianViewModels {
        VendorStockReturnViewModel(this.application)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ent_warehouse_activity_sales_return)
        initMenu()
        initElements()
        initViewModel()
        // A false result returns before the offline-load listener is registered, so load() is
        // never triggered from it; the observers from initViewModel stay registered.
        if (!viewModel.init(this.intent.extras)) return

        setOnOfflineProductsLoadListener(object : EnterpriseActivity.OnOfflineProductsLoadListener {

            override fun onError(throwable: Throwable) {
                super.onError(throwable)
            }

            override fun onBeforeOfflineLoad() {
                super.onBeforeOfflineLoad()
                SabianUtilities.showLoadingDialog(
                    this@VendorReturnActivity,
                    "Loading products"
                )
            }

            override fun onAfterOfflineLoad() {
                super.onAfterOfflineLoad()
                SabianUtilities.hideLoadingDialog()
                // Stock is requested only once the offline products are in place.
                load()
            }
        })

    }

    private fun initViewModel() {
        viewModel.data.observe(this) {
            when (it.status) {
                StateData.DataStatus.CREATED -> {
                    wasCreating = false

                    var response = it.response!!

                    var message = "Items have been confirmed"
                    // An offline result reads "Items have been confirmed offline".
                    if (response.isOffline) message += " offline"
                    SabianUtilities.hideLoadingDialog()
                    SabianUtilities.DisplayMessage(
                        this,
                        message,
                        SabianToast.MessageType.SUCCESS
                    )

                    if (confirmModal != null && confirmModal!!.isShowing) {
                        confirmModal!!.dismiss()
                    }
                    afterSuccessSubmit()
                    // RESULT_OK tells the starting screen that the return was recorded before this
                    // one closes.
                    this.setResult(RESULT_OK)
                    finish()
                }
                StateData.DataStatus.CREATING -> {
                    wasCreating = true
                    beforeSubmit()
                    SabianUtilities.showLoadingDialog(
                        this,
                        "Sending Data",
                        "Please wait"
                    )
                }
                StateData.DataStatus.SUCCESS -> {
                    SabianUtilities.hideLoadingDialog()
                    val response = it.response!!
                    // Loaded data is handed back to viewModel.init rather than shown directly; the
                    // list itself is fed through the content stream.
                    viewModel.init(response.data!!)
                }
                StateData.DataStatus.LOADING -> {
                    hideError()
                    SabianUtilities.showLoadingDialog(
                        this,
                        "Loading stock",
                        "Please wait"
                    )
                }
                StateData.DataStatus.ERROR -> {
                    val response = it.response!!
                    val title = response.title
                    val message = response.message
                    SabianUtilities.hideLoadingDialog()
                    // An error outside a submission is a load failure, so the retry button reloads
                    // the enterprise products from scratch.
                    if (!wasCreating) {
                        showError(
                            title,
                            message,
                            {
                                loadEnterpriseProducts()
                            }, true
                        )
                    } else {
                        // On a submission error, only the first server action is offered, and its
                        // button runs that action's handler; the keyed handlers in responseActions
                        // are passed to post for this purpose.
                        if (response.hasActions()) {
                            val action = response.actions!!.first()
                            SabianUtilities.DisplayModal(
                                this,
                                action.title,
                                message,
                                action.title,
                                "Cancel",
                                { action.responseAction.handle() },
                                null
                            )
                        } else SabianUtilities.DisplayMessage(this, "$title : $message")

                        afterFailSubmit()
                    }
                    // Cleared after either branch, so the next ERROR is treated as a load failure
                    // unless another submit starts.
                    wasCreating = false
                }
                else -> {}
            }
        }

        viewModel.content.observe(this) {
            // The first emission creates the adapter and attaches it to the list; later emissions
            // reuse it and replace its contents.
            if (adapter != null) adapter?.let { adapter ->
                adapter.setContents(it)
                adapter.notifyDataSetChanged()
            }
            else {
                adapter = StockListAdapter(content = it)
                findViewById<RecyclerView>(R.id.rcl_WarehouseReturnItems).setAdapter(adapter)
            }

            // An empty result shows an error whose Retry button calls load() again.
            if (it.isEmpty()) showError(
                "0 items",
                "No items found in stock",
                { load() },
                true,
                "Retry"
            )
        }

        // Only SUCCESS states are handled; if no content has arrived yet the adapter is null and
        // the safe calls skip the update.
        viewModel.search.observe(this) {
            if (it.status == StateData.DataStatus.SUCCESS) {
                val contents = it.response!!.data!!
                adapter?.setContents(contents)
                adapter?.notifyDataSetChanged()

                if (contents.isEmpty()) showError("0 items", "No items found in stock", null, true)
                else hideError()
            }
        }

        viewModel.selectedWarehouse.observe(this) {
            findViewById<SabianButtonText>(R.id.sbt_WarehouseSalesReturnSelectWarehouse).setText(
                it?.name ?: ""
            )
        }

        // For a term of "Store", the title and hint become "Select Store".
        viewModel.terms.warehouseTerm.observe(this) {
            findViewById<SabianCondensedText>(R.id.sct_WarehouseSalesReturnSelectWarehouseTitle).setText(
                "Select $it"
            )
            findViewById<SabianButtonText>(R.id.sbt_WarehouseSalesReturnSelectWarehouse).setHint("Select $it")
        }

        // Each emission builds a new modal and replaces the previous reference, which setEnabled
        // and the success path then act on.
        viewModel.confirmedItems.observe(this) {
            confirmModal = WarehouseConfirmSalesStockReturnModal(this@VendorReturnActivity, it)
            // Copies the modal's inputs into the fields before submitting, with confirmed left at
            // false.
            confirmModal!!.setOnConfirmAction { modal ->
                remarks = modal.remarks
                signature = modal.signature
                if (modal is WarehouseConfirmSalesStockReturnModal) {
                    receivedAmount = modal.receivedAmount
                    expectedAmount = modal.expectedAmount
                    salesSignature = modal.salesSignature
                }
                submit()
            }
            confirmModal?.show()
        }

        // Tracks the validation that viewModel.confirm starts: LOADING disables the modal, SUCCESS
        // just closes the dialog, and ERROR shows a titled modal for a SabianException with a
        // title, or a plain message otherwise, then re-enables the modal.
        viewModel.validate.observe(this) { state ->
            when (state.status) {

                StateData.DataStatus.SUCCESS -> SabianUtilities.hideLoadingDialog()
                StateData.DataStatus.ERROR -> {
                    SabianUtilities.hideLoadingDialog()
                    val error = state.response!!.throwable!!
                    if (error is SabianException && error.hasTitle()) SabianUtilities.DisplayModal(
                        this,
                        error.title,
                        error.message,
                        null,
                        null
                    )
                    else SabianUtilities.DisplayMessage(this, error.message.toString())

                    afterFailSubmit()
                }
                StateData.DataStatus.LOADING -> {
                    beforeSubmit()
                    SabianUtilities.showLoadingDialog(this, "Processing", "Please wait")
                }
                else -> {}
            }

        }

        viewModel.onStockChanged.observe(this) {
            adapter?.setContents(it)
            adapter?.notifyDataSetChanged()
        }

        registerDefaultObservers(viewModel)
    }


    /**
     * The search listener is set up before super.initMenu runs.
     */
    override fun initMenu() {
        appMenu?.setAllowSearch(true)
        appMenu?.setOnSearchListener(object : SabianAppMenu.OnSearchListener {
            override fun onSearch(text: String?) {
                // A null search text is sent as an empty string.
                searchData(text ?: "")
            }

            override fun onSearchClose() {
            }

            override fun onSearchOpen() {
            }

        })

        super.initMenu()
    }

    protected fun initElements() {
        mainContainer = findViewById<RelativeLayout>(R.id.ll_WarehouseReturnContainer)
        val rcl = findViewById<RecyclerView>(R.id.rcl_WarehouseReturnItems)
        rcl.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rcl.addItemDecoration(
            SabianRecyclerMarginTopDecorator(
                rcl.resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)
            ).setApplyTopAndBottom(true)
        )
        val proceed = findViewById<SabianButtonFloat>(R.id.sbl_WarehouseConfirmReturnItemsProceed)
        proceed.setImageVector(R.drawable.vc_check_24dp, R.color.uwanjani_white_color)
        // The proceed button starts validation. Results come back through the validate stream and
        // the confirmed items through confirmedItems, which opens the modal.
        proceed.setOnClickListener { viewModel.confirm(true) }

        findViewById<SabianButtonText>(R.id.sbt_WarehouseSalesReturnSelectWarehouse).setOnClickListener {
            viewModel.selectWarehouse()
        }
    }

    private fun searchData(text: String) {
        viewModel.search(text)
    }

    private var isEnabled: Boolean = true
    /**
     * Only the confirm modal is enabled or disabled here; isEnabled records the last value.
     */
    private fun setEnabled(value: Boolean) {
        if (confirmModal != null) confirmModal?.setEnabled(value)

        isEnabled = value
    }

    private fun beforeSubmit() {
        // Blocks the modal while a request runs so that it cannot be submitted twice.
        setEnabled(false)
    }

    private fun afterFailSubmit() {
        setEnabled(true)
    }

    private fun afterSuccessSubmit() {
        setEnabled(true)
        // Closes the modal if the CREATED handler has not already dismissed it.
        if (confirmModal != null && confirmModal!!.isShowing) confirmModal!!.dismiss()
    }

    protected open fun load() {
        viewModel.get()
    }

    // Server-requested follow-up actions: "confirm" resubmits with the confirmation flag set
    private val responseActions by lazy {
        hashMapOf<String, IResponseAction>().also {
            it["confirm"] = IResponseAction { submit(true) }
        }
    }

    /**
     * Marks a submission as in flight, then posts every captured value. The "confirm" response
     * action calls this again with confirmed set to true.
     */
    protected open fun submit(confirmed: Boolean = false) {
        beforeSubmit()
        wasCreating = true
        viewModel.post(
            remarks,
            signature,
            salesSignature,
            receivedAmount,
            expectedAmount,
            confirmed,
            responseActions
        )
    }

    protected var confirmModal: StoreConfirmStockModal<ProductStockReturn>? = null
    protected var adapter: StockListAdapter? = null

    override fun onVendorLoad(vendor: Vendor?) {
        super.onVendorLoad(vendor)
        // For a null vendor the title is just "Returns ".
        supportActionBar?.let {
            it.title = "Returns ${vendor?.name ?: ""}"
        }
        // Loading products here leads, through the offline-load listener, to the stock request in
        // load().
        loadEnterpriseProducts()
    }
}
