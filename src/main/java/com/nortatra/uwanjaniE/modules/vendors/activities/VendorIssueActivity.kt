/*
 * Runs a screen where a vendor's stock items are gathered, confirmed with signatures and remarks,
 * and posted. The activity wires its views and menu search to VendorStockIssueViewModel, then
 * reacts to its LiveData streams: data for loading and posting, content, search and onStockChanged
 * for the list adapter, confirmedItems for the confirm modal, and validate for errors. A vendor
 * load starts loadEnterpriseProducts, and once offline products are loaded the scanner is set up
 * and load() runs. The wasCreating flag is shared by submit and the data observer, so an ERROR is
 * shown either as a retryable load error or as a failed post.
 */
package com.nortatra.uwanjaniE.modules.vendors.activities

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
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
import com.nortatra.uwanjaniE.modals.StockSearchModal
import com.nortatra.uwanjaniE.modules.vendors.structures.Vendor
import com.nortatra.uwanjaniE.modules.vendors.viewModels.VendorStockIssueViewModel
import com.nortatra.uwanjaniE.modules.warehouse.modals.WarehouseSalesConfirmStockModal
import com.nortatra.uwanjaniE.modules.warehouse.modals.WarehouseSalesStockAddModal
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.structures.ProductStockIssue

class VendorIssueActivity : VendorActivity() {
    val viewModel by sabianViewModels { VendorStockIssueViewModel(application) }
    /**
     * The "confirm" entry re-posts with isConfirm set to true, reusing the signature and remarks
     * already stored on this activity.
     */
    private val responseActions by lazy { hashMapOf<String, IResponseAction>("confirm" to IResponseAction { submit(true) }) }
    /**
     * True from the start of a post, set by submit or by a CREATING status, until the next CREATED
     * or ERROR; it decides how an ERROR is shown.
     */
    private var wasCreating: Boolean = false
    private var scannerModal: StockSearchModal? = null
    private var confirmModal: WarehouseSalesConfirmStockModal? = null
    private var adapter: StockListAdapter? = null

    /**
     * Filled from the confirm modal just before submit, and kept so a later confirm retry posts
     * the same values.
     */
    var signature: Bitmap? = null
    var confirmedSignature: Bitmap? = null
    var remarks: String? = null

    private var isEnabled: Boolean = true
    /**
     * Forwards to the confirm modal only if one has been built; otherwise only the flag changes.
     */
    private fun setEnabled(value: Boolean) {
        confirmModal?.setEnabled(value)
        isEnabled = value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ent_warehouse_activity_sales_issue)
        initMenu()
        initElements()
        initViewModel()
        // The offline listener is registered only when init accepts the intent extras; otherwise
        // this path never sets up the scanner or calls load.
        if (viewModel.init(intent.extras)) {
            setOnOfflineProductsLoadListener(object: EnterpriseActivity.OnOfflineProductsLoadListener {
                override fun onBeforeOfflineLoad() { SabianUtilities.showLoadingDialog(this@VendorIssueActivity, "Loading stock", "Please wait") }
                // The scanner gets skuList and productList before load, so scans match the
                // products just loaded.
                override fun onAfterOfflineLoad() { viewModel.scanner.setUp(skuList, productList); load() }
            })
        }
    }
    private fun initViewModel(){
        viewModel.data.observe(this) {
            when (it.status) {
                StateData.DataStatus.CREATING -> {
                    wasCreating = true
                    beforeSubmit()
                    SabianUtilities.showLoadingDialog(this, "Sending Data", "Please wait")
                }
                StateData.DataStatus.CREATED -> {
                    wasCreating = false
                    // A CREATED status needs a non-null response; its isOffline flag picks the
                    // message.
                    val msg = if (it.response!!.isOffline) { "Items have been confirmed offline" } else { "Items have been confirmed" }
                    SabianUtilities.hideLoadingDialog()
                    SabianUtilities.DisplayMessage(this, msg, SabianToast.MessageType.SUCCESS)
                    confirmModal?.also { if (it.isShowing) it.dismiss() }
                    afterSuccessSubmit()
                    setResult(RESULT_OK)
                    finish()
                }
                StateData.DataStatus.LOADING -> {
                    hideError()
                    SabianUtilities.showLoadingDialog(this, "Loading stock", "Please wait")
                }
                StateData.DataStatus.ERROR -> {
                    val title = it.response!!.title
                    val msg = it.response!!.message
                    SabianUtilities.hideLoadingDialog()
                    // Load errors get an error view whose retry reloads products; post errors get
                    // a modal or a toast instead and re-enable the controls.
                    if (!wasCreating) {
                        showError(title, msg, { loadEnterpriseProducts() }, true)
                    }
                    else {
                        if (it.response!!.hasActions()) {
                            // Only the first action is used, and its title is both the modal title
                            // and the positive button label.
                            with(it.response!!.actions!!.first()) {
                                SabianUtilities.DisplayModal(this@VendorIssueActivity, this.title, msg, this.title, "Cancel", { this.responseAction.handle() }, null)
                            }
                        }
                        else {
                            SabianUtilities.DisplayMessage(this, "$title : $msg")
                        }
                        afterFailSubmit()
                    }
                    // Cleared on every ERROR, so the next error is judged on its own.
                    wasCreating = false
                }
                StateData.DataStatus.SUCCESS -> {
                    SabianUtilities.hideLoadingDialog()
                    // A SUCCESS on data must carry a VendorIssueRecord, or this throws.
                    viewModel.init(it.response!!.data!!)
                }
                else -> { }
            }
        }
        viewModel.content.observe(this) {
            // The first emission finds adapter null, so the run block builds it and attaches it to
            // the list; later emissions call setContents and notify on the same adapter. For
            // example, a first list of 3 items creates the adapter, and the notify is skipped
            // because r is null.
            adapter.also { r -> r?.setContents(it) ?: run { adapter = StockListAdapter(it); findViewById<RecyclerView>(R.id.rcl_SingleSalesItemsList).adapter = adapter }; r?.notifyDataSetChanged() }
            // An empty list shows "0 items" with a Retry button that reloads products.
            if (it.isEmpty()) { showError( "0 items", "No items found in stock", { loadEnterpriseProducts() }, true, "Retry") }
        }
        viewModel.search.observe(this) {
            if (it.status == StateData.DataStatus.SUCCESS) {
                val data = it.response!!.data!! as ArrayList<ProductStock>
                // Search results replace the adapter contents without touching content; before the
                // adapter exists, nothing is updated.
                adapter?.setContents(data)
                adapter?.notifyDataSetChanged()
                // Unlike an empty content list, an empty search result has no retry callback.
                if (data.isEmpty()) { showError("0 items", "No items found in stock", null, true) }
                else { hideError() }
            }
        }
        viewModel.selectedWarehouse.observe(this) {
            findViewById<SabianButtonText>(R.id.sbt_WarehouseSalesIssueSelectWarehouse).setText(it?.name ?: "")
        }
        viewModel.terms.warehouseTerm.observe(this) { t ->
            findViewById<SabianCondensedText>(R.id.sct_WarehouseSalesIssueSelectWarehouseTitle).setText("Select $t")
            findViewById<SabianButtonText>(R.id.sbt_WarehouseSalesIssueSelectWarehouse).setHint("Select $t")
        }
        viewModel.addNewIssueStock.observe(this) { stock ->
            WarehouseSalesStockAddModal(this, stock.sku, { warehouseStock: ProductStockIssue ->
                hideError()
                // The success toast appears only when addStock returns true.
                if (viewModel.addStock(warehouseStock, true)) {
                    SabianUtilities.DisplayMessage(this, "Item has been added successfully", SabianToast.MessageType.SUCCESS)
                }
            }, stock.stockTypes, stock.saleTypes).show()
        }
        viewModel.confirmedItems.observe(this) {
            // Each emission builds a new modal and replaces the stored reference, so setEnabled
            // and dismiss act on the latest one.
            confirmModal = WarehouseSalesConfirmStockModal(this, it).apply {
                setOnConfirmAction {
                    this@VendorIssueActivity.signature = it.signature
                    // The callback's argument is cast to WarehouseSalesConfirmStockModal to read
                    // salesSignature.
                    this@VendorIssueActivity.confirmedSignature = (it as WarehouseSalesConfirmStockModal).salesSignature
                    this@VendorIssueActivity.remarks = it.remarks
                    this@VendorIssueActivity.submit()
                }
            }
            confirmModal?.show()
        }
        viewModel.scanner.scan.observe(this){
            // The modal gets the lists from the scan event before it is shown.
            scannerModal?.setSkuList(it.skus)
            scannerModal?.setProductList(it.products)
            scannerModal?.show()
        }
        viewModel.validate.observe(this) { res ->
            when (res.status) {
                StateData.DataStatus.LOADING -> SabianUtilities.showLoadingDialog(this, "Processing", "Please wait")
                StateData.DataStatus.SUCCESS -> {
                    SabianUtilities.hideLoadingDialog()
                }
                StateData.DataStatus.ERROR -> {
                    SabianUtilities.hideLoadingDialog()
                    // An ERROR here must carry a throwable; a SabianException with a title gets a
                    // modal, and anything else gets a toast of its message text.
                    res.response!!.throwable!!.also {
                        val hasTitle = it is SabianException && it.hasTitle()
                        val title: String = if (hasTitle) (it as SabianException).title!! else "Error"
                        if (hasTitle) { SabianUtilities.DisplayModal(this, title, it.message, null, null) }
                        else { SabianUtilities.DisplayMessage(this, it.message.toString()) }
                    }
                }
                else -> {}
            }
        }
        viewModel.onStockChanged.observe(this@VendorIssueActivity) {
            adapter?.setContents(it)
            adapter?.notifyDataSetChanged()
        }
        // Base-class observers are registered after the screen-specific ones.
        registerDefaultObservers(viewModel)
    }
    private fun initElements() {
        mainContainer = findViewById<RelativeLayout>(R.id.rll_SingleSalesItemsContainer)
        scannerModal = StockSearchModal(this).apply {
            // The chosen SKU goes to the view model, and the add-stock modal opens only when
            // addNewIssueStock emits.
            setOnSearchSkuAction {
                viewModel.addNewStock(it)
            }
        }
        findViewById<RelativeLayout>(R.id.rll_SingleSalesIssueNewItem).setOnClickListener {
            viewModel.scanner.show()
        }
        val sbl_SingleSalesItemsProceed = findViewById<SabianButtonFloat>(R.id.sbl_SingleSalesItemsProceed)
        sbl_SingleSalesItemsProceed.setImageVector(R.drawable.vc_check_24dp, R.color.uwanjani_white_color)
        // Proceed asks the view model to confirm; the confirm modal appears only when
        // confirmedItems emits.
        sbl_SingleSalesItemsProceed.setOnClickListener { viewModel.confirm(true) }

        findViewById<RecyclerView>(R.id.rcl_SingleSalesItemsList).run {
            // The decorator adds the item margin above and below each row.
            addItemDecoration(SabianRecyclerMarginTopDecorator(resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)).setApplyTopAndBottom(true))
            layoutManager = LinearLayoutManager(this@VendorIssueActivity, LinearLayoutManager.VERTICAL, false)
        }

        findViewById<SabianButtonText>(R.id.sbt_WarehouseSalesIssueSelectWarehouse).setOnClickListener { viewModel.selectWarehouse() }
    }
    private fun searchData(text: String) { viewModel.search(text) }
    override fun initMenu() {
        // Search is set up before super.initMenu runs.
        appMenu?.setAllowSearch(true)
        appMenu?.setOnSearchListener(object: SabianAppMenu.OnSearchListener {
            // A null query is searched as an empty string.
            override fun onSearch(text: String?) { searchData(text ?: "") }
            override fun onSearchOpen() { profileHolder?.visibility = View.GONE }
            override fun onSearchClose() { profileHolder?.visibility = View.VISIBLE }
        })
        super.initMenu()
    }
    override fun onVendorLoad(vendor: Vendor?) {
        super.onVendorLoad(vendor)
        updateProfileHeader()
        findViewById<SabianCondensedText>(R.id.scc_LayoutHomeProfileTitle).setText(vendor?.name ?: "")
        // A vendor load starts product loading, which reaches load() through the offline listener
        // set in onCreate.
        loadEnterpriseProducts()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are passed to the scanner modal so it can pick out scan intents.
        scannerModal?.handleScanIntent(requestCode, resultCode, data)
    }

    private fun beforeSubmit() { setEnabled(false) }
    private fun afterFailSubmit() { setEnabled(true) }
    private fun afterSuccessSubmit() {
        setEnabled(true)
        confirmModal?.also { if (it.isShowing) it.dismiss() }
    }

    private fun load() { viewModel.get() }
    /**
     * submit sets wasCreating itself, so an ERROR that arrives without an earlier CREATING still
     * counts as a failed post. A plain submit passes isConfirm false, and the "confirm" action
     * passes true.
     */
    private fun submit(isConfirm: Boolean = false) {
        beforeSubmit()
        wasCreating = true
        viewModel.post(isConfirm, signature, confirmedSignature, remarks, responseActions)
    }

    override fun initBottomMenu(): Boolean { return false }

    companion object {
        const val INTENT_SELECT_WAREHOUSE = "intentSelectWarehouse"
    }
}
