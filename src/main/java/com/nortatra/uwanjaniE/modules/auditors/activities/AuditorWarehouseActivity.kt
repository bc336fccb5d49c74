/*
 * Shows an auditor the stock of one warehouse, lets them count it, and submits the audit. When the
 * warehouse loads, loadEnterpriseProducts is called, and the offline-load listener set up in
 * onCreate calls load() once offline products are in. The view model's LiveData streams drive the
 * screen: the main data stream reports loading, submitting and errors, while content and search
 * both fill one shared adapter. confirmedItems opens a summary modal whose confirm action copies
 * signatures and remarks into fields and then posts the audit. The wasCreating flag decides
 * whether an error gets a full retry screen or a short message.
 */
package com.nortatra.uwanjaniE.modules.auditors.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianButtonFloat
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.controls.recyclerview.SabianFlexibleScrollLayoutManager
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.liveData.StateData.DataStatus
import com.nortatra.uwanjani.operations.SabianAppMenu
import com.nortatra.uwanjaniE.activities.EnterpriseActivity
import com.nortatra.uwanjaniE.modals.StoreConfirmStockModal
import com.nortatra.uwanjaniE.modules.auditors.adapters.AuditStockListAdapter
import com.nortatra.uwanjaniE.modules.auditors.adapters.stock.models.StockAuditItem
import com.nortatra.uwanjaniE.modules.auditors.modals.AuditConfirmStockModal
import com.nortatra.uwanjaniE.modules.auditors.strucutres.ProductAuditStock
import com.nortatra.uwanjaniE.modules.auditors.viewModels.AuditorStockViewModel
import com.nortatra.uwanjaniE.modules.factory.activities.warehouse.WarehouseActivity
import com.nortatra.uwanjaniE.structures.WareHouse

/**
 * Open, so subclasses can swap the view model and override initElements, load and submitAudit.
 */
open class AuditorWarehouseActivity: WarehouseActivity(), StockAuditItem.OnStockAuditChangeListener {
    /**
     * Created lazily and scoped to this activity, so it is not touched before onCreate's observers
     * use it.
     */
    protected open val viewModel: AuditorStockViewModel by viewModels()

    /**
     * Stays null until the confirm modal's action fills it; submitAudit reads it along with
     * warehouseSignature and remarks.
     */
    protected var signature: Bitmap? = null
    protected var warehouseSignature: Bitmap? = null
    protected var remarks: String? = null
    /**
     * Set on CREATING and cleared on the next ERROR, so the ERROR branch can tell a failed submit
     * from a failed load.
     */
    private var wasCreating: Boolean = false

    /**
     * Built from the first content or search result and reused for every later result.
     */
    private var stockAdapter: AuditStockListAdapter? = null
    /**
     * Replaced with a new modal each time confirmedItems emits.
     */
    protected var confirmModal: StoreConfirmStockModal<ProductAuditStock>? = null

    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        setContentView(R.layout.ent_auditor_activity_audit)

        // Menu and recycler must be set up before the observers, since the content observer looks
        // up the recycler and attaches its adapter.
        initMenu()
        initElements()
        initViewModel()

        // If init rejects the extras, no offline listener is set, so nothing here ever calls
        // load().
        if (!viewModel.init(intent.extras)) {
            return
        }

        setOnOfflineProductsLoadListener(object: EnterpriseActivity.OnOfflineProductsLoadListener {
            override fun onBeforeOfflineLoad() {
                super.onBeforeOfflineLoad()
                SabianUtilities.showLoadingDialog(this@AuditorWarehouseActivity, "Loading products")
                SabianUtilities.WriteLog("Starting to load offline products")
            }

            override fun onAfterOfflineLoad() {
                super.onAfterOfflineLoad()
                SabianUtilities.hideLoadingDialog()
                // Stock is fetched only after offline products finish loading and the dialog is
                // hidden.
                load()
            }
        })
    }

    override fun onWarehouseLoad(wareHouse: WareHouse?) {
        super.onWarehouseLoad(wareHouse)

        // The warehouse must be known before products load; that product load in turn leads to the
        // listener's load() call.
        loadEnterpriseProducts()
    }

    private fun initViewModel() {
        viewModel.getData().observe(this) {
            val response = it.response

            when (it.status) {
                DataStatus.CREATING -> {
                    wasCreating = true
                    SabianUtilities.showLoadingDialog(this, "Submitting Audit", "Please wait")
                }
                DataStatus.CREATED -> {
                    SabianUtilities.hideLoadingDialog()
                    SabianUtilities.DisplayMessage(this, "Audited successfully", SabianToast.MessageType.SUCCESS)

                    // A successful submit closes the screen.
                    finish()
                }
                DataStatus.LOADING -> {
                    hideError()

                    SabianUtilities.showLoadingDialog(this, "Loading stock", "Please wait")
                }
                DataStatus.SUCCESS -> {
                    SabianUtilities.hideLoadingDialog()

                    // This assumes a successful response always carries a non-null list of
                    // ProductAuditStock. The list goes back into the view
                    // model and is not handed to the adapter here.
                    val data = response!!.data!!
                    viewModel.init(data)
                }
                DataStatus.ERROR -> {
                    val title = response!!.title
                    val message = response.message

                    // A load failure shows an error view with a retry that calls load(). A submit
                    // failure keeps the list on screen and only shows the title and message.
                    if (!wasCreating) {
                        SabianUtilities.hideLoadingDialog()
                        showError(title, message, { load() }, true)
                    } else {
                        SabianUtilities.hideLoadingDialog()
                        SabianUtilities.DisplayMessage(this, "$title: $message")
                    }

                    // Reset so that a later load failure gets the retry view again.
                    wasCreating = false
                }
                else -> {}
            }
        }

        registerStockObservers(viewModel)
    }

    private fun registerStockObservers(stockViewModel: AuditorStockViewModel) {
        stockViewModel.content.observe(this) { stock ->
            if (stockAdapter == null) {
                // Create adapter
                stockAdapter = AuditStockListAdapter(stock)
                // Add the adapter to the recycler
                findViewById<RecyclerView>(R.id.rcl_AuditWarehouseItems).adapter = stockAdapter
            } else {
                // Set the new contents to the existing adapter
                stockAdapter!!.setContents(stock)
                // Refresh the list
                stockAdapter!!.notifyDataSetChanged()
            }

            // An empty list shows "0 results" with no retry action. Any non-empty list clears an
            // earlier error.
            if (stock.isEmpty()) {
                showError("0 results", "No items found in stock", null, true)
            } else {
                hideError()
            }
        }
        // Only SUCCESS is handled. Other search statuses leave the current list as it is.
        stockViewModel.search.observe(this) {
            if (it.status == DataStatus.SUCCESS) {
                val stock = it.response!!.data!!

                if (stockAdapter == null) {
                    // Create adapter
                    stockAdapter = AuditStockListAdapter(stock)
                    // Add the adapter to the recycler
                    findViewById<RecyclerView>(R.id.rcl_AuditWarehouseItems).adapter = stockAdapter
                } else {
                    // Set the new contents to the existing adapter
                    stockAdapter!!.setContents(stock)
                    // Refresh the list
                    stockAdapter!!.notifyDataSetChanged()
                }

                if (stock.isEmpty()) {
                    showError("0 results", "No items found in stock", null, true)
                } else {
                    hideError()
                }
            }
        }
        // Only validation errors are shown, as "title : message"; other statuses are ignored.
        stockViewModel.validate.observe(this) { data ->
            when (data.status) {
                DataStatus.ERROR -> {
                    val error = data.response!!
                    SabianUtilities.DisplayMessage(this, "${error.title} : ${error.message}")
                }
                else -> {}
            }
        }
        stockViewModel.confirmedItems.observe(this) { stockItems ->
            confirmModal = AuditConfirmStockModal(this, stockItems)
            confirmModal!!.apply {
                setOnConfirmAction {
                    this@AuditorWarehouseActivity.signature = it.signature
                    // The cast holds because the modal was built as an AuditConfirmStockModal just
                    // above.
                    this@AuditorWarehouseActivity.warehouseSignature = (it as AuditConfirmStockModal).warehouseSignature
                    this@AuditorWarehouseActivity.remarks = it.remarks

                    // The fields are filled before submitAudit runs, since it reads them.
                    submitAudit()
                }
            }
            // Show the modal
            confirmModal?.show()
            // Update the confirm button text and the modal title
            confirmModal?.confirmButton?.text = "Confirm Audit"
            // The texts are set after show(), so they replace whatever the modal set up.
            confirmModal?.modalTitle?.text = "Audit Summary"
        }

        // Run after the audit-specific observers, so both sets watch the same view model.
        registerDefaultObservers(stockViewModel)
    }

    override fun getMenuTitle(wareHouse: WareHouse?): String? {
        // A null warehouse or name gives the text "Audit Stock".
        return wareHouse?.name?.let { "Audit Stock $it" } ?: "Audit Stock";
    }

    override fun initBottomMenu(): Boolean {
        // Returns false for this screen's bottom menu.
        return false
    }

    protected open fun initElements() {
        // Used by the base class as the container for its error view.
        mainContainer = findViewById<RelativeLayout>(R.id.rcl_AuditWarehouseItemsContainer)

        val stockRecycler = findViewById<RecyclerView>(R.id.rcl_AuditWarehouseItems)
        // Vertical, not reversed.
        stockRecycler.layoutManager = SabianFlexibleScrollLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )

        // Set spacing between items
        stockRecycler.addItemDecoration(
            SabianRecyclerMarginTopDecorator(
            stockRecycler.resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)
            ).setApplyTopAndBottom(true)
        )

        val confirmButton = findViewById<SabianButtonFloat>(R.id.sbl_AuditWarehouseItemsProceed)
        confirmButton.setImageVector(R.drawable.vc_check_24dp, R.color.uwanjani_white_color)
        confirmButton.setOnClickListener {
            // Passes true to the view model's confirm.
            viewModel.confirm(true)
        }
    }

    protected open fun load() {
        viewModel.get()
    }

    private fun search(keyword: String) {
        viewModel.search(keyword)
    }

    protected open fun submitAudit() {
        // Sends an empty map together with whatever signatures and remarks the modal stored; any
        // of those may still be null.
        viewModel.post(HashMap(), signature, warehouseSignature, remarks)
    }

    override fun initMenu() {
        appMenu?.apply {
            setAllowSearch(true)
            setOnSearchListener(object : SabianAppMenu.OnSearchListener {
                override fun onSearchOpen() {

                }

                override fun onSearchClose() {

                }

                override fun onSearch(keyword: String?) {
                    // A null keyword is sent as an empty string.
                    this@AuditorWarehouseActivity.search(keyword ?: "")
                }
            })
        }

        // The search settings are applied before the base setup runs. The title set afterwards
        // overrides any title the base set.
        super.initMenu()
        // Set the title
        supportActionBar?.title = "Audit Stock"
    }
}
