/*
 * Runs the screen where a sales user picks stock items to issue, confirms them with signatures and
 * remarks, and posts them. onCreate builds the menu, views and view-model observers, then
 * registers an offline-products listener only if the view model accepts the intent extras. When
 * the sales user loads, loadProducts starts the enterprise product load, and once that finishes
 * the scanner gets the SKU and product lists and load() asks the view model for stock. From then
 * on the view model's LiveData streams drive the list, dialogs and modals. The wasCreating flag is
 * shared between submit and the data observer, so that an error can be told apart as a failed post
 * or a failed load.
 */
package com.nortatra.uwanjaniE.modules.warehouse.activities.retail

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
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.activities.EnterpriseActivity
import com.nortatra.uwanjaniE.adapters.stock.StockListAdapter
import com.nortatra.uwanjaniE.modals.StockSearchModal
import com.nortatra.uwanjaniE.modules.warehouse.modals.WarehouseSalesConfirmStockModal
import com.nortatra.uwanjaniE.modules.warehouse.modals.WarehouseSalesStockAddModal
import com.nortatra.uwanjaniE.modules.warehouse.structures.WarehouseSalesData
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.sales.WarehouseSalesIssueStockViewModel
import com.nortatra.uwanjaniE.structures.ProductStockIssue
import com.nortatra.uwanjaniE.structures.SalesPerson

class SalesIssueActivity : SalesActivity() {

    private val viewModel: WarehouseSalesIssueStockViewModel by sabianViewModels { WarehouseSalesIssueStockViewModel(application) }

    /**
     * Filled from the confirm modal just before submit and passed unchanged to viewModel.post,
     * together with confirmedSignature and remarks.
     */
    var signature: Bitmap? = null
    var confirmedSignature: Bitmap? = null
    var remarks: String? = null

    private var scannerModal: StockSearchModal? = null
    private var confirmModal: WarehouseSalesConfirmStockModal? = null
    private var adapter: StockListAdapter? = null

    /**
     * True from submit (or a CREATING status) until CREATED or ERROR arrives; the ERROR branch
     * reads it to pick submit-failure handling over the load-error panel.
     */
    private var wasCreating = false
    companion object{
        const val INTENT_SELECT_WAREHOUSE = "intentSelectWarehouse"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ent_warehouse_activity_sales_issue)

        this.initMenu()
        this.initElements()
        this.initViewModel()

        // When init rejects the extras, the offline listener is never registered, so stock is
        // never loaded on this screen.
        if (!this.viewModel.init(intent.extras))
            return

        setOnOfflineProductsLoadListener(object: EnterpriseActivity.OnOfflineProductsLoadListener {
            override fun onError(e: Throwable) {
                super.onError(e)
            }

            // This loading dialog is not hidden here; the data observer hides it on SUCCESS or
            // ERROR of the load that onAfterOfflineLoad starts.
            override fun onBeforeOfflineLoad() {
                SabianUtilities.showLoadingDialog(this@SalesIssueActivity, "Loading stock", "Please wait")
            }

            override fun onAfterOfflineLoad() {
                // The scanner must receive the SKU and product lists before load(), so that later
                // scans can match against them.
                viewModel.scanner.setUp(skuList, productList)
                load()
            }
        })

    }

    private fun initViewModel() {

        // One status stream serves both the stock load (LOADING/SUCCESS) and the post
        // (CREATING/CREATED); ERROR can come from either.
        viewModel.getData().observe(this) {
            when (it.status) {
                StateData.DataStatus.CREATING -> {
                    wasCreating = true
                    beforeSubmit()
                    SabianUtilities.showLoadingDialog(this, "Sending Data", "Please wait")
                }
                StateData.DataStatus.CREATED -> {
                    wasCreating = false

                    SabianUtilities.hideLoadingDialog()
                    SabianUtilities.DisplayMessage(this, "Items have been confirmed", SabianToast.MessageType.SUCCESS)

                    // The confirm modal is closed before finish() so it does not outlive the
                    // activity; the caller receives RESULT_OK.
                    if (confirmModal?.isShowing == true)
                        confirmModal?.dismiss()

                    afterSuccessSubmit()
                    setResult(RESULT_OK)
                    finish()

                }
                StateData.DataStatus.LOADING -> {
                    hideError()
                    SabianUtilities.showLoadingDialog(this, "Loading stock", "Please wait")
                }
                StateData.DataStatus.SUCCESS -> {
                    SabianUtilities.hideLoadingDialog()
                    // The loaded response is passed back into the view model's other init
                    // overload; a null response or data throws here.
                    viewModel.init(it.response!!.data!!)
                }
                StateData.DataStatus.ERROR -> {
                    val title = it.response!!.title
                    val message = it.response!!.message
                    // For example, a failed post shows the toast "title : message" and re-enables
                    // the confirm modal, while a failed load shows the error panel whose retry
                    // calls loadProducts and so repeats the whole product load.
                    if (this.wasCreating) {
                        SabianUtilities.DisplayMessage(this,"$title : $message")
                        SabianUtilities.hideLoadingDialog()
                        afterFailSubmit()
                    }
                    else {
                        SabianUtilities.hideLoadingDialog()
                        showError(title, message, { loadProducts() }, true)
                    }
                    wasCreating = false
                }
                else -> {}
            }
        }

        // The first emission creates the adapter and attaches it to the list, and later emissions
        // only swap its contents; an empty list also shows the error panel with a Retry action.
        viewModel.content.observe(this) {
            if (adapter != null) {
                adapter!!.setContents(it)
                adapter!!.notifyDataSetChanged()
            } else {
                adapter = StockListAdapter(it)

                findViewById<RecyclerView>(R.id.rcl_SingleSalesItemsList).adapter = adapter
            }

            if (it.isEmpty()) {
                showError("0 items", "No items found in stock", { loadProducts() }, true, "Retry")
            }
        }

        viewModel.search.observe(this) {
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    // Unchecked cast of the search result; if no content has arrived yet, the
                    // adapter is null and the results are dropped. An empty result shows the error
                    // panel with no retry action.
                    val list = it.response!!.data!! as ArrayList<ProductStockIssue>

                    adapter?.setContents(list)
                    adapter?.notifyDataSetChanged()

                    if (list.isEmpty())
                        showError("0 items", "No items found in stock", null, true)
                    else
                        hideError()
                }
                else -> {}
            }
        }

        viewModel.selectedWarehouse.observe(this) {
            // A null warehouse clears the button text, leaving the "Select …" hint from the terms
            // observer visible.
            findViewById<SabianButtonText>(R.id.sbt_WarehouseSalesIssueSelectWarehouse).text = it?.name ?: ""
        }

        viewModel.terms.warehouseTerm.observe(this) {
            findViewById<SabianCondensedText>(R.id.sct_WarehouseSalesIssueSelectWarehouseTitle).text = "Select $it"
            findViewById<SabianButtonText>(R.id.sbt_WarehouseSalesIssueSelectWarehouse).hint = "Select $it"
        }

        // Each payload opens an add modal for its SKU; the success toast appears only when
        // addStock reports that the item was added.
        viewModel.addNewIssueStock.observe(this) { payload ->
            WarehouseSalesStockAddModal(this, payload.sku, {
                hideError()

                if (viewModel.addStock(it, true))
                    SabianUtilities.DisplayMessage(this, "Item has been added successfully", SabianToast.MessageType.SUCCESS)
            }, payload.stockTypes, payload.saleTypes).show()
        }

        viewModel.confirmedItems.observe(this) {
            // Every emission builds a new confirm modal and replaces the old reference, so
            // beforeSubmit and afterFailSubmit act on the latest modal only.
            confirmModal = WarehouseSalesConfirmStockModal(this, it)
            confirmModal?.setOnConfirmAction {
                beforeSubmit()

                signature = it.signature
                // The sales signature is read by casting the callback argument to the confirm
                // modal type; any other type throws.
                confirmedSignature = (it as WarehouseSalesConfirmStockModal).salesSignature
                remarks = it.remarks
                submit()
            }
            confirmModal?.show()
        }

        // The new-item button calls viewModel.scanner.show(); the search modal opens here, when
        // the scanner emits its SKU and product lists.
        viewModel.scanner.scan.observe(this) {
            scannerModal?.setSkuList(it.skus)
            scannerModal?.setProductList(it.products)
            scannerModal?.show()
        }

        viewModel.validate.observe(this) {
            when (it.status) {
                StateData.DataStatus.LOADING -> {
                    SabianUtilities.showLoadingDialog(this,"Processing", "Please wait")
                }
                StateData.DataStatus.SUCCESS -> {
                    SabianUtilities.hideLoadingDialog()
                }
                // Errors that are a SabianException with a title get a modal; any other error only
                // gets a toast of its message. Either way, the confirm modal is enabled again.
                StateData.DataStatus.ERROR -> {
                    SabianUtilities.hideLoadingDialog()
                    val er = it.response!!.throwable!!

                    var hasTitle = false
                    var title = "Error"
                    if (er is SabianException) {
                        hasTitle = er.hasTitle()
                        if (hasTitle)
                            title = er.title
                    }

                    if (hasTitle)
                        SabianUtilities.DisplayModal(this, title, er.message, null, null)
                    else
                        SabianUtilities.DisplayMessage(this, er.message.toString())

                    afterFailSubmit()
                }
                else -> {}
            }
        }

        // Refreshes the list after stock changes; nothing happens while no adapter exists.
        viewModel.onStockChanged.observe(this) {
            adapter?.setContents(it)
            adapter?.notifyDataSetChanged()
        }

        this.registerDefaultObservers(viewModel)
    }

    private fun initElements() {
        this.mainContainer = findViewById<RelativeLayout>(R.id.rll_SingleSalesItemsContainer)

        this.scannerModal = StockSearchModal(this)
        // A searched or scanned SKU goes to addNewStock, which can lead to an addNewIssueStock
        // emission and the add modal.
        this.scannerModal?.setOnSearchSkuAction {
            viewModel.addNewStock(it)
        }

        findViewById<RelativeLayout>(R.id.rll_SingleSalesIssueNewItem).setOnClickListener {
            viewModel.scanner.show()
        }

        findViewById<SabianButtonFloat>(R.id.sbl_SingleSalesItemsProceed).apply {
            setImageVector(R.drawable.vc_check_24dp, R.color.uwanjani_white_color)
            setOnClickListener {
                // confirm(true) can emit confirmedItems, which opens the confirm modal, or a
                // validate status, which shows progress or an error.
                viewModel.confirm(true)
            }
        }

        findViewById<RecyclerView>(R.id.rcl_SingleSalesItemsList).apply {
            // Applies the item margin to both the top and bottom of each row.
            addItemDecoration(
                SabianRecyclerMarginTopDecorator(resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin))
                    .setApplyTopAndBottom(true)
            )

            layoutManager = LinearLayoutManager(this@SalesIssueActivity, RecyclerView.VERTICAL, false)
        }

        findViewById<SabianButtonText>(R.id.sbt_WarehouseSalesIssueSelectWarehouse).setOnClickListener {
            viewModel.selectWarehouse()
        }
    }

    private fun searchData(like: String) {
        viewModel.search(like)
    }

    /**
     * The search listener is set before super.initMenu(); a null query is searched as an empty
     * string, and the profile header is hidden while search is open.
     */
    override fun initMenu() {
        appMenu?.setAllowSearch(true)
        appMenu?.setOnSearchListener(object : SabianAppMenu.OnSearchListener {
            override fun onSearch(like: String?) { searchData(like ?: "") }
            override fun onSearchOpen() { profileHolder?.visibility = View.GONE }
            override fun onSearchClose() { profileHolder?.visibility = View.VISIBLE }
        })

        super.initMenu()
    }

    override fun initBottomMenu(): Boolean {
        return false
    }

    /**
     * Left empty, so a sales person change does not touch this screen's title.
     */
    override fun changeMenuTitle(salesPerson: SalesPerson?) { }

    /**
     * Fills the profile header and the first name (empty when the user is null), then starts the
     * product load that ends in load() through the offline listener.
     */
    override fun onSalesUserLoaded(user: SalesPerson?) {
        super.onSalesUserLoaded(user)

        updateProfileHeader()
        findViewById<SabianCondensedText>(R.id.scc_LayoutHomeProfileTitle).text = user?.firstname ?: ""

        loadProducts()
    }

    /**
     * Every result is passed to the search modal, which decides whether it is a scan result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        scannerModal?.handleScanIntent(requestCode, resultCode, data)
    }

    /**
     * Disables the confirm modal so it cannot be used again while a post is in progress;
     * afterFailSubmit and afterSuccessSubmit re-enable it.
     */
    fun beforeSubmit() {
        confirmModal?.setEnabled(false)
    }

    private fun afterFailSubmit() {
        confirmModal?.setEnabled(true)
    }

    private fun afterSuccessSubmit() {
        confirmModal?.setEnabled(true)
    }

    /**
     * Starts the full enterprise product load rather than only load(), so a retry also rebuilds
     * the scanner lists.
     */
    fun loadProducts() {
        loadEnterpriseProducts()
    }

    private fun load() {
        viewModel.get()
    }

    /**
     * wasCreating is set before post, so an ERROR that arrives before any CREATING status is still
     * handled as a failed submit.
     */
    fun submit() {
        wasCreating = true
        beforeSubmit()
        viewModel.post(remarks, signature, confirmedSignature)
    }
}
