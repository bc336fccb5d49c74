/*
 * Drives a screen that collects stock items and issues them from a warehouse, with a factory
 * picker, a scan/search modal, bulk select and delete, and a confirmation step that needs a
 * signature. onCreate sets the layout, wires views and observers, and then seeds the view model
 * from the intent extras. When the base class reports the warehouse, offline products load, the
 * scanner receives the SKU and product lists, and load() fetches details whose result re-seeds the
 * view model. From there the view model's LiveData streams update the list adapter, the dialogs
 * and the confirm modal. beforeSubmit disables the confirm modal during an issue request, and
 * afterError and afterSuccess enable it again.
 */
package com.nortatra.uwanjaniE.modules.factory.activities.warehouse

import android.app.Activity
import android.graphics.Bitmap
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.dorbevan.controls.SabianButtonFloat
import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.controls.recyclerview.SabianFlexibleScrollLayoutManager
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.operations.SabianAppMenu
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.activities.EnterpriseActivity
import com.nortatra.uwanjaniE.adapters.stock.StockEditListAdapter
import com.nortatra.uwanjaniE.adapters.stock.models.StockEditItem
import com.nortatra.uwanjaniE.modals.StockSearchModal
import com.nortatra.uwanjaniE.modals.StoreConfirmStockModal
import com.nortatra.uwanjaniE.modules.factory.modals.FactoryAddStockModal
import com.nortatra.uwanjaniE.modules.factory.viewModels.warehouse.FactoryWarehouseStockViewModel
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.structures.WareHouse

import java.util.HashMap

open class FactoryWarehouseIssueActivity : WarehouseActivity(), StockEditItem.OnListIssueItemEditListener {

    /**
     * Created in initScannerModal during initElements; the safe calls on it in the scan observer
     * and in onActivityResult do nothing while it is null.
     */
    protected var scannerModal: StockSearchModal? = null
    /**
     * Created by whichever of the content or search observers fires first; later emissions reuse
     * this instance.
     */
    protected var stockAdapter: StockEditListAdapter? = null

    /**
     * Copied from the confirm modal's result just before submit(), which sends both through
     * stockViewModel.post.
     */
    protected var signature: Bitmap? = null
    protected var remarks: String? = null
    /**
     * Replaced by a new modal each time confirmedItems emits.
     */
    protected var confirmModal: StoreConfirmStockModal<ProductStock>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because every later step looks up views from it.
        setContentView(R.layout.ent_factory_warehouse_issue_activity)
        initMenu()
        initElements()
        initViewModels()
        stockViewModel.init(intent.extras)
    }

    /**
     * Product loading starts only once the base class has supplied the warehouse.
     */
    override fun onWarehouseLoad(wareHouse: WareHouse?) {
        super.onWarehouseLoad(wareHouse)
        loadProducts()
    }

    /**
     * The listener is registered before loadEnterpriseProducts so its callbacks are in place when
     * loading begins. After the offline load the scanner is set up and load() fetches details, so
     * details are requested only after the product and SKU lists exist.
     */
    private fun loadProducts() {
        setOnOfflineProductsLoadListener(object : EnterpriseActivity.OnOfflineProductsLoadListener {
            override fun onBeforeOfflineLoad() {
                super.onBeforeOfflineLoad()
                SabianUtilities.showLoadingDialog(this@FactoryWarehouseIssueActivity, "Loading products")
                SabianUtilities.WriteLog("Starting to load offline products")
            }

            override fun onAfterOfflineLoad() {
                super.onAfterOfflineLoad()
                stockViewModel.scanner.setUp(skuList, productList)
                SabianUtilities.WriteLog("Total sku list loaded are ${skuList.size} Total products list loaded are ${productList?.size}")
                SabianUtilities.hideLoadingDialog()
                load()
                SabianUtilities.WriteLog("Done loading offline products")
            }
        })
        loadEnterpriseProducts()
    }

    /**
     * Open so subclasses can supply another instance; it is built through sabianViewModels with
     * the application.
     */
    protected open val stockViewModel: FactoryWarehouseStockViewModel by sabianViewModels { FactoryWarehouseStockViewModel(application) }

    /**
     * Follows the issue request: CREATING disables the confirm modal and shows progress, CREATED
     * reports success, returns RESULT_OK and finishes, and ERROR enables the modal again and shows
     * the response's title and message. Other statuses are ignored.
     */
    protected open fun initStockViewModel() {
        stockViewModel.data.observe(this) {
            when (it.status) {
                StateData.DataStatus.CREATING -> {
                    beforeSubmit()
                    SabianUtilities.showLoadingDialog(this, "Issuing items", "Please wait")
                }
                StateData.DataStatus.CREATED -> {
                    SabianUtilities.hideLoadingDialog()
                    SabianUtilities.DisplayMessage(this, "Issued successfully", SabianToast.MessageType.SUCCESS)
                    afterSuccess()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                StateData.DataStatus.ERROR -> {
                    afterError()
                    SabianUtilities.hideLoadingDialog()
                    // An ERROR state is expected to carry a response; a null one throws here.
                    val response = it.response!!
                    SabianUtilities.DisplayMessage(this, "${response.title}: ${response.message}")
                }
                else -> {
                }
            }
        }
        registerDefaultStockObservers(stockViewModel)
    }

    /**
     * Binds the view model's streams to this screen's views and ends by handing the same view
     * model to the base class's registerDefaultObservers.
     */
    protected open fun registerDefaultStockObservers(stockViewModel: FactoryWarehouseStockViewModel) {

        stockViewModel.allSelected.observe(this) {

            // The bulk-delete icon is shown only while every item is selected.
            findViewById<ImageView>(R.id.img_FactoryWarehouseIssueMultiDelete).visibility = if (it)
                View.VISIBLE
            else
                View.GONE

            findViewById<CheckBox>(R.id.cb_FactoryWarehouseIssueMultiSelect).apply {
                // Compared first so that an unchanged value does not post another update.
                if (isChecked != it) {
                    post { isChecked = it }
                }
            }
        }

        // True hides the delete icon and unchecks the select-all box; unlike allSelected, the
        // checkbox update is posted without comparing.
        stockViewModel.allDeleted.observe(this) {
            findViewById<ImageView>(R.id.img_FactoryWarehouseIssueMultiDelete).visibility = if (it)
                View.GONE
            else
                View.VISIBLE

            findViewById<CheckBox>(R.id.cb_FactoryWarehouseIssueMultiSelect).apply { post { isChecked = !it } }
        }

        // The emitted term titles the section and builds the hint; for example, "Factory" gives
        // the hint "Select Factory".
        stockViewModel.terms.factoryTerm.observe(this) {
            findViewById<SabianCondensedText>(R.id.sct_FactoryWarehouseIssueSelectFactoryTitle).text = it
            findViewById<SabianButtonText>(R.id.sbt_FactoryWarehouseIssueSelectFactory)
                .hint = "Select $it"
        }

        // A null factory clears the button text.
        stockViewModel.selectedFactory.observe(this) {
            findViewById<SabianButtonText>(R.id.sbt_FactoryWarehouseIssueSelectFactory)
                .text = it?.name
        }

        // The add-stock modal's result goes to addStock with true, and the returned boolean picks
        // the message; a successful add also hides any error view.
        stockViewModel.addNewStock.observe(this) {
            FactoryAddStockModal(it, this) {
                if (stockViewModel.addStock(it, true)) {
                    SabianUtilities.DisplayMessage(this, "Item has been added successfully", SabianToast.MessageType.SUCCESS)
                    hideError()
                } else {
                    SabianUtilities.DisplayMessage(this, "Item could not be added. Please try again")
                }
            }.show()
        }

        // The scan result's products and SKUs are loaded into the modal before it is shown.
        stockViewModel.scanner.scan.observe(this) {
            scannerModal?.productList = it.products
            scannerModal?.skuList = it.skus
            scannerModal?.show()
        }

        // The first emission creates the adapter with the list; later emissions only call
        // notifyDataSetChanged and do not hand the new value to the adapter.
        stockViewModel.content.observe(this) {
            if (stockAdapter != null) {
                stockAdapter!!.notifyDataSetChanged()
            } else {
                stockAdapter = StockEditListAdapter(it)
                findViewById<RecyclerView>(R.id.rcl_FactoryWarehouseIssueItems).adapter = stockAdapter
            }
        }

        // Replaces the adapter's content before refreshing; nothing happens if no adapter exists
        // yet.
        stockViewModel.onStockChanged.observe(this) {
            stockAdapter?.content = it
            stockAdapter?.notifyDataSetChanged()
        }

        // Only SUCCESS is handled, so a loading or failed search leaves the list as it was.
        stockViewModel.search.observe(this) {
            if (it.status == StateData.DataStatus.SUCCESS) {
                var data = it.response!!.data!!
                if (stockAdapter != null) {
                    stockAdapter!!.content = data
                    stockAdapter!!.notifyDataSetChanged()
                } else {
                    stockAdapter = StockEditListAdapter(data)
                    findViewById<RecyclerView>(R.id.rcl_FactoryWarehouseIssueItems)
                        .adapter = stockAdapter
                }
            }
        }

        // Reports validation progress: LOADING shows a dialog, SUCCESS hides it, and ERROR shows
        // the error and enables the confirm modal again.
        stockViewModel.validate.observe(this) {
            when (it.status) {
                StateData.DataStatus.ERROR -> {
                    SabianUtilities.hideLoadingDialog()
                    val data = it.response!!
                    val throwable = data.throwable!!
                    var hasTitle = false
                    var title = "Error"
                    // For example, a SabianException with the title "Stock" opens a modal titled
                    // "Stock"; any other throwable shows a toast of its message, which reads
                    // "null" when the message is null.
                    if (throwable is SabianException) {
                        if (throwable.hasTitle()) {
                            hasTitle = true
                            title = throwable.title
                        }
                    }
                    if (hasTitle) {
                        SabianUtilities.DisplayModal(
                            this,
                            title,
                            throwable.message,
                            null,
                            null
                        )
                    } else {
                        SabianUtilities.DisplayMessage(this, throwable.message.toString())
                    }

                    afterError()
                }
                StateData.DataStatus.LOADING -> {
                    SabianUtilities.showLoadingDialog(this, "Processing", "Please wait")
                }
                StateData.DataStatus.SUCCESS -> {
                    SabianUtilities.hideLoadingDialog()
                }
                else -> {
                }
            }
        }

        // Each emission opens a new confirm modal for the items. Its action disables the modal,
        // stores the signature and remarks, and submits only when a signature is present; without
        // one it shows a message and enables the modal again.
        stockViewModel.confirmedItems.observe(this) {
            confirmModal = StoreConfirmStockModal<ProductStock>(this, it).apply {
                setOnConfirmAction {
                    beforeSubmit()
                    // Here it is the modal's result, which shadows the item list received by the
                    // outer lambda.
                    this@FactoryWarehouseIssueActivity.signature = it.signature
                    this@FactoryWarehouseIssueActivity.remarks = it.remarks
                    if (this@FactoryWarehouseIssueActivity.signature == null) {
                        SabianUtilities.DisplayMessage(this@FactoryWarehouseIssueActivity, "Please attach a signature")
                        afterError()
                    } else {
                        submit()
                    }
                }
                show()
                confirmButton?.text = "Issue Items"
            }
        }
        registerDefaultObservers(stockViewModel)
    }

    /**
     * Handles the details request: ERROR shows the error view with load() as its retry action,
     * LOADING hides any error view, and SUCCESS seeds the view model with the returned data.
     */
    protected open fun initDetailsViewModel() {
        stockViewModel.detailsData.observe(this) {
            when (it.status) {
                StateData.DataStatus.ERROR -> {
                    SabianUtilities.hideLoadingDialog()
                    val data = it.response!!
                    showError(data.title, data.message, { load() }, true)
                }
                StateData.DataStatus.LOADING -> {
                    hideError()
                    SabianUtilities.showLoadingDialog(this, "Loading stock", "Please wait")
                }
                StateData.DataStatus.SUCCESS -> {
                    SabianUtilities.hideLoadingDialog()
                    // This throws if the details payload is not FactoryOnlineData.
                    val data = it.response!!.data!!
                    stockViewModel.init(data)
                }
                else -> {
                }
            }
        }
    }

    protected open fun initViewModels() {
        // The stock observers are registered before the details observer.
        initStockViewModel()
        initDetailsViewModel()
    }

    protected open fun initElements() {
        // Assigned for use by the base class; the new-item row below opens the scanner through the
        // view model.
        mainContainer = findViewById<LinearLayout>(R.id.ll_WarehouseReceiveContainer)
        findViewById<RelativeLayout>(R.id.rll_FactoryWarehouseIssueNewItem).setOnClickListener { stockViewModel.scanner.show() }
        initSelectItems()
        initMultiSelect()
        initScannerModal()
        initListView()
        initButtons()
    }

    private fun initScannerModal() {
        scannerModal = StockSearchModal(this).apply {
            setOnSearchSkuAction {
                stockViewModel.scanner.proceed(it)
            }
        }
    }

    private fun initListView() {
        findViewById<RecyclerView>(R.id.rcl_FactoryWarehouseIssueItems).apply {
            // A vertical, non-reversed list; the decorator adds the item margin above and below
            // each item.
            layoutManager = SabianFlexibleScrollLayoutManager(
                this@FactoryWarehouseIssueActivity,
                RecyclerView.VERTICAL,
                false
            )
            addItemDecoration(
                SabianRecyclerMarginTopDecorator(this.resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin))
                    .setApplyTopAndBottom(true)
            )
        }
    }

    private fun initButtons() {
        findViewById<SabianButtonFloat>(R.id.sbl_FactoryWarehouseIssueItemsProceed).apply {
            setImageVector(R.drawable.vc_check_24dp, R.color.uwanjani_white_color)
            setOnClickListener {
                attemptSubmit()
            }
        }
    }

    /**
     * Does not post anything; posting happens later from the confirm modal's action through
     * submit().
     */
    private fun attemptSubmit() {
        stockViewModel.confirm(true)
    }

    private fun initSelectItems() {
        SabianUtilities.WriteLog("Initialized select items")
        findViewById<SabianButtonText>(R.id.sbt_FactoryWarehouseIssueSelectFactory).setOnClickListener {
            stockViewModel.selectFactory()
        }
    }

    private fun initMultiSelect() {
        // The checkbox is not clickable on its own, so its state changes only through the
        // container below or through the view model's observers.
        val cbSelectAll = findViewById<CheckBox>(R.id.cb_FactoryWarehouseIssueMultiSelect).apply {
            isClickable = false
        }
        findViewById<LinearLayout>(R.id.ll_FactoryWarehouseIssueMultiSelectContainer).setOnClickListener {
            // The posted block flips the checkbox and then tells the view model the new state, so
            // checking selects every item and unchecking clears the selection.
            cbSelectAll.post {
                val isChecked = !cbSelectAll.isChecked
                cbSelectAll.isChecked = isChecked
                multiSelect(isChecked)
            }
        }

        findViewById<ImageView>(R.id.img_FactoryWarehouseIssueMultiDelete).apply {
            setOnClickListener { multiDelete() }
            val deleteDrawable = VectorDrawableCompat.create(
                this.resources,
                R.drawable.vc_delete,
                null
            )
            setColorFilter(
                ContextCompat.getColor(
                    this@FactoryWarehouseIssueActivity,
                    R.color.uwanjani_theme_color
                )
            )
            setImageDrawable(deleteDrawable)
        }
    }

    private fun multiSelect(select: Boolean) {
        stockViewModel.selectOrUnSelectAll(select)
    }


    private fun multiDelete() {
        stockViewModel.deleteAll()
    }

    private fun search(text: String) {
        stockViewModel.search(text)
    }

    override fun initMenu() {
        appMenu?.apply {
            setAllowSearch(true)
            setOnSearchListener(object : SabianAppMenu.OnSearchListener {
                override fun onSearchOpen() {

                }

                override fun onSearch(text: String?) {
                    // A null search text is sent as an empty string.
                    search(text ?: "")
                }

                override fun onSearchClose() {

                }
            })
        }
        // The search settings are applied to appMenu before super.initMenu() runs, and the title
        // is set after it.
        super.initMenu()
        supportActionBar?.title = "Issue Stock"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every activity result to the scanner modal, which handles scan results.
        scannerModal?.handleScanIntent(requestCode, resultCode, data)
    }

    override fun initBottomMenu(): Boolean {
        // Returning false turns off the bottom menu for this screen.
        return false
    }


    override fun getMenuTitle(wareHouse: WareHouse?): String {
        // For example, a warehouse named "Main" gives "Issue Stock (Main)"; a null warehouse or a
        // null name gives "Issue Stock".
        return wareHouse?.name?.let { "Issue Stock ($it)" } ?: "Issue Stock"
    }

    protected open fun load() {
        // Requests details with an empty parameter map; the details error view also uses this as
        // its retry action.
        stockViewModel.getDetails(HashMap())
    }

    /**
     * Called after a failed issue, a failed validation or a missing signature, so the user can
     * confirm again.
     */
    protected fun afterError() {
        confirmModal?.isEnabled = true
    }

    protected fun afterSuccess() {
        confirmModal?.isEnabled = true
    }

    /**
     * Called when the confirm action runs and when the issue request enters CREATING, to block a
     * second confirmation while it runs.
     */
    protected fun beforeSubmit() {
        confirmModal?.isEnabled = false
    }

    /**
     * Open so subclasses can change how the stored signature and remarks are sent.
     */
    protected open fun submit() {
        stockViewModel.post(signature, remarks)
    }
}
