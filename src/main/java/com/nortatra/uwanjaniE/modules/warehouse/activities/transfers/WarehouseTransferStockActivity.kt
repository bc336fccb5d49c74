/*
 * Runs a warehouse stock transfer: it loads stock into a list, lets the user confirm items in a
 * modal that collects remarks and a signature, and posts the transfer through
 * WarehouseTransferViewModel. onCreate builds the layout, then registers LiveData observers, then
 * starts the view model with the intent extras. The wasCreating flag is set by submit or a
 * CREATING status and cleared by CREATED or ERROR, and it decides how an error is shown. The
 * confirm modal is disabled before posting and enabled again after an error or success. Subclasses
 * can override the view model, allowWarehouseSelect and the init, load and submit steps.
 */
package com.nortatra.uwanjaniE.modules.warehouse.activities.transfers

import android.graphics.Bitmap
import android.os.Bundle
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianButtonFloat
import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.controls.recyclerview.SabianFlexibleScrollLayoutManager
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.adapters.stock.StockListAdapter
import com.nortatra.uwanjaniE.modals.StoreConfirmStockModal
import com.nortatra.uwanjaniE.modules.warehouse.activities.WarehouseActivity
import com.nortatra.uwanjaniE.modules.warehouse.structures.WarehouseTransferData
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.transfers.WarehouseTransferViewModel
import com.nortatra.uwanjaniE.structures.ProductStockTransfer
import com.nortatra.uwanjaniE.structures.WareHouse

open class WarehouseTransferStockActivity : WarehouseActivity() {
    /**
     * Open so a subclass can supply its own transfer view model; the lambda builds the default one
     * from the application.
     */
    protected open val viewModel: WarehouseTransferViewModel by sabianViewModels {
        WarehouseTransferViewModel(application)
    }
    protected var stockAdapter: StockListAdapter? = null
    /**
     * Rebuilt on every confirmedItems emission, and its confirm callback drives submit.
     */
    protected var confirmModal: StoreConfirmStockModal<ProductStockTransfer>? = null
    /**
     * Remarks and signature stay null until the user confirms in the modal, and are then passed to
     * viewModel.post.
     */
    protected var remarks: String? = null
    protected var signature: Bitmap? = null
    /**
     * True from submit or CREATING until the next CREATED or ERROR status.
     */
    protected var wasCreating: Boolean = false
    /**
     * A subclass returns false to skip wiring the warehouse select button and its two observers.
     */
    protected open val allowWarehouseSelect: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        // initView must run first because the observers look up views by id, and LiveData can
        // deliver a value as soon as it is observed.
        initViewModel()

        /**
         * Initialize view model to load data
         */
        viewModel.init(intent.extras)
    }

    protected open fun initViewModel() {
        /**
         * Observe data and get fed with data feeds passed by the view model via live data as well as errors automatically
         */
        viewModel.data.observe(this) {
            val response = it.response
            when (it.status) {
                StateData.DataStatus.LOADING -> {
                    hideError()
                    SabianUtilities.showLoadingDialog(
                        this,
                        "Loading stock",
                        "Please wait"
                    )
                }
                StateData.DataStatus.CREATING -> {
                    wasCreating = true
                    SabianUtilities.showLoadingDialog(
                        this,
                        "Submitting",
                        "Please wait"
                    )
                    hideError()
                }
                StateData.DataStatus.SUCCESS -> {
                    SabianUtilities.hideLoadingDialog()
                    // On SUCCESS the response and its data are required to be non-null; they are
                    // handed back to the view model's init.
                    viewModel.init(response!!.data!!)
                }
                StateData.DataStatus.CREATED -> {
                    wasCreating = false
                    SabianUtilities.hideLoadingDialog()
                    SabianUtilities.DisplayMessage(
                        this,
                        "Transfer has been made successfully",
                        SabianToast.MessageType.SUCCESS
                    )
                    // The modal is hidden only if it is showing and is enabled again; RESULT_OK
                    // tells the caller that a transfer was made before the screen closes.
                    if (confirmModal?.isShowing == true) confirmModal?.hide()
                    afterSuccess()
                    setResult(RESULT_OK)
                    finish()
                }
                StateData.DataStatus.ERROR -> {
                    val title = response!!.title
                    val message = response.message
                    SabianUtilities.hideLoadingDialog()
                    // A load failure shows the error with retry and the extra true argument, while
                    // a submit failure omits that argument and enables the modal again so the user
                    // can resubmit.
                    if (!wasCreating) showError(
                        title,
                        message,
                        { load() },
                        true
                    ) else {
                        showError(
                            title,
                            message,
                            { load() })
                        afterError()
                    }
                    // Reset so that a later failed load is not treated as a failed submit.
                    wasCreating = false
                }
                else -> {}
            }
        }
        registerDefaultStockObservers(viewModel)
    }

    protected open fun registerDefaultStockObservers(viewModel: WarehouseTransferViewModel) {
        viewModel.content.observe(this) {
            if (stockAdapter != null) {
                // The first emission creates the adapter and attaches it to the list, and later
                // emissions replace its contents and redraw the whole list.
                stockAdapter!!.setContents(it)
                stockAdapter!!.notifyDataSetChanged()
            } else {
                stockAdapter = StockListAdapter(it)
                findViewById<RecyclerView>(R.id.rcl_WarehouseTransferItems).adapter =
                    stockAdapter
            }
            // An empty list shows a "0 results" error whose retry action reloads.
            if (it.isEmpty())
                showError("0 results", "No results found", { load() }, true)
        }
        viewModel.search.observe(this) {
            // Only SUCCESS search results are applied. If no content has arrived yet, the adapter
            // is null and only the empty or hidden error state changes.
            if (it.status == StateData.DataStatus.SUCCESS) {
                val contents = it.response!!.data!!
                stockAdapter?.setContents(contents)
                stockAdapter?.notifyDataSetChanged()
                if (contents.isEmpty()) showError(
                    "0 results",
                    "No results found",
                    null,
                    true
                )
                else hideError()
            }
        }
        viewModel.confirmedItems.observe(this) {
            confirmModal = StoreConfirmStockModal(
                this,
                it
            )
            confirmModal!!.setOnConfirmAction { res ->
                signature = res.signature
                remarks = res.remarks
                submit()
            }
            confirmModal!!.show()
        }
        viewModel.validate.observe(this) {
            // A validation error is shown as "title : message", so title "Stock" and message "too
            // low" display "Stock : too low", and the modal is enabled again.
            if (it.status == StateData.DataStatus.ERROR) it.response!!.let { error ->
                SabianUtilities.DisplayMessage(
                    this,
                    error.title + " : " + error.message
                )
                afterError()
            }
        }
        if (allowWarehouseSelect) {
            // A term of "Store" gives the hint "Select Store".
            viewModel.terms.warehouseTerm.observe(this) { term ->
                findViewById<SabianButtonText>(R.id.sbt_WarehouseTransferSelect).hint = "Select $term"
            }
            viewModel.selectedWareHouse.observe(this) { wareHouse ->
                if (wareHouse != null)
                    findViewById<SabianButtonText>(R.id.sbt_WarehouseTransferSelect).text =
                        wareHouse.name
            }
        }
        // The base-class observers are then registered on the same view model.
        registerDefaultObservers(viewModel)
    }

    protected open fun initView() {
        setContentView(R.layout.ent_warehouse_activity_transfer)
        initMenu()
        initElements()
    }

    override fun initMenu() {
        super.initMenu()
        supportActionBar?.title = "Stock Transfer"
    }

    override fun getMenuTitle(wareHouse: WareHouse?): String {
        // A warehouse named "Main" gives "Stock Transfer (Main)"; a null warehouse or name gives
        // the plain title.
        return if (wareHouse != null && wareHouse.name != null) "Stock Transfer (${wareHouse.name})" else "Stock Transfer"
    }

    protected open fun initElements() {
        // mainContainer is a base-class field, set here to the items container.
        mainContainer = findViewById<LinearLayout>(R.id.ll_WarehouseTransferItemsContainer)
        findViewById<RecyclerView>(R.id.rcl_WarehouseTransferItems).apply {
            // Vertical list with vertical scrolling enabled, and a top margin taken from
            // ent_stock_item_margin between items.
            this.layoutManager = SabianFlexibleScrollLayoutManager(this@WarehouseTransferStockActivity, RecyclerView.VERTICAL, false).apply {this.setCanScrollVertically(true) }
            this.addItemDecoration(SabianRecyclerMarginTopDecorator(resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)))
            this.setHasFixedSize(false)
        }
        findViewById<SabianButtonFloat>(R.id.sbl_WarehouseTransferItemsProceed).apply {
            this.setImageVector(
                R.drawable.vc_check_24dp,
                R.color.uwanjani_white_color
            )
            this.setOnClickListener {
                // Asks the view model to confirm; the modal opens only when confirmedItems emits.
                viewModel.confirm(true)
            }
        }
        if (allowWarehouseSelect)
            findViewById<SabianButtonText>(R.id.sbt_WarehouseTransferSelect).setOnClickListener {
                viewModel.selectWarehouse()
            }
    }

    protected fun search(text: String) {
        viewModel.search(text)
    }

    /**
     * Once the base class reports the warehouse as loaded, stock is fetched for it.
     */
    override fun onWarehouseLoad(wareHouse: WareHouse?) {
        super.onWarehouseLoad(wareHouse)
        load()
    }

    protected fun afterError() {
        // afterError, afterSuccess and beforeSubmit do nothing until a confirm modal has been
        // created.
        if (confirmModal != null) confirmModal!!.isEnabled = true
    }

    protected fun afterSuccess() {
        if (confirmModal != null) confirmModal!!.isEnabled = true
    }

    protected fun beforeSubmit() {
        // Disabling the modal blocks a second confirmation while the post is in progress.
        if (confirmModal != null) confirmModal!!.isEnabled = false
    }

    protected open fun submit() {
        // Set before posting so that an ERROR arriving before CREATING is still handled as a
        // submit failure.
        wasCreating = true
        beforeSubmit()
        viewModel.post(remarks, signature)
    }

    protected open fun load() {
        // Used by the retry actions and by onWarehouseLoad to refetch stock.
        viewModel.get()
    }
}
