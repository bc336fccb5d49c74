/*
 * Runs the screen where stock held by a sales person is returned to a warehouse: it loads the
 * stock list, lets the user search it, pick a warehouse and confirm items in a modal, then posts
 * the return. In onCreate, the layout, menu, views and LiveData observers are set up before the
 * view model reads the intent extras. The observers turn view-model state into loading dialogs,
 * the adapter contents, error views and the confirm modal. The modal's confirm action copies
 * remarks, signatures and amounts into fields that submit() passes to viewModel.post. The shared
 * wasCreating flag tells a failed submission apart from a failed load.
 */
package com.nortatra.uwanjaniE.modules.warehouse.activities.retail

import android.app.Activity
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
import com.nortatra.uwanjani.liveData.StateData.DataStatus
import com.nortatra.uwanjani.operations.SabianAppMenu
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.activities.EnterpriseActivity
import com.nortatra.uwanjaniE.adapters.stock.StockListAdapter
import com.nortatra.uwanjaniE.modals.StoreConfirmStockModal
import com.nortatra.uwanjaniE.modules.warehouse.modals.WarehouseConfirmSalesStockReturnModal
import com.nortatra.uwanjaniE.modules.warehouse.structures.WarehouseSalesReturnData
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.sales.WarehouseSalesReturnViewModel
import com.nortatra.uwanjaniE.structures.ProductStockReturn
import com.nortatra.uwanjaniE.structures.SalesPerson

/**
 * Open so subclasses can override viewModel, load() and submit() and keep the same UI flow.
 */
open class SalesReturnActivity : SalesActivity() {

    /**
     * Filled from the confirm modal's action just before submit(), so they hold the values of the
     * most recent confirmation.
     */
    protected var remarks: String? = null
    protected var signature: Bitmap? = null
    protected var salesSignature: Bitmap? = null
    /**
     * Only a WarehouseConfirmSalesStockReturnModal sets these, so with any other modal they keep
     * their earlier values, starting at 0.0.
     */
    protected var receivedAmount: Double = 0.0
    protected var expectedAmount: Double = 0.0

    /**
     * Created on the first content emission and reused after that; search and stock-change updates
     * are dropped while it is still null.
     */
    protected var adapter: StockListAdapter? = null
    protected var confirmModal: StoreConfirmStockModal<ProductStockReturn>? = null

    /**
     * The view model is built with the application, and the overridable viewModel getter reads
     * this delegate, so subclasses can supply a different instance.
     */
    private val viewModelDelegate = sabianViewModels<WarehouseSalesReturnViewModel> {
        WarehouseSalesReturnViewModel(application)
    }
    protected open val viewModel: WarehouseSalesReturnViewModel
        get() = viewModelDelegate.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ent_warehouse_activity_sales_return)

        initMenu()
        initElements()
        initViewModel()

        // The offline-load listener is only registered when init accepts the extras; if it does
        // not, load() is never reached through this listener.
        if(viewModel.init(intent.extras)){

            setOnOfflineProductsLoadListener(object : EnterpriseActivity.OnOfflineProductsLoadListener {
                override fun onBeforeOfflineLoad() {
                    super.onBeforeOfflineLoad()
                    SabianUtilities.showLoadingDialog(this@SalesReturnActivity,"Loading products")
                }

                override fun onAfterOfflineLoad() {
                    super.onAfterOfflineLoad()
                    SabianUtilities.hideLoadingDialog()
                    // Stock is requested only after offline products have finished loading, with
                    // the dialog closed first.
                    load()
                }
            })
        }

    }

    override fun onSalesUserLoaded(user: SalesPerson?) {
        super.onSalesUserLoaded(user)
        // Products are requested only once the sales user is known.
        loadEnterpriseProducts()
    }

    /**
     * Set by submit() and on CREATING, cleared on CREATED and after any ERROR. On ERROR it chooses
     * between a toast that re-enables the modal (submission) and a retryable error view (load).
     */
    private var wasCreating = false
    /**
     * Initialize data and ui observers
     */
    private fun initViewModel() {

        viewModel.getData().observe(this) {

            val response = it.response
            when (it.status) {
                DataStatus.CREATING -> {
                    wasCreating = true
                    beforeSubmit()
                    SabianUtilities.showLoadingDialog(this, "Sending Data", "Please wait")
                }
                DataStatus.CREATED -> {
                    wasCreating = false
                    SabianUtilities.hideLoadingDialog()
                    SabianUtilities.DisplayMessage(this, "Items have been confirmed", SabianToast.MessageType.SUCCESS)

                    // The modal is dismissed before finish() so that it is not left attached to a
                    // finishing activity.
                    confirmModal?.also { dialog ->

                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                    }

                    afterSuccessSubmit()
                    // RESULT_OK lets the calling screen know the return was posted.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                DataStatus.LOADING -> {
                    hideError()
                    SabianUtilities.showLoadingDialog(this, "Loading stock", "Please wait")
                }
                DataStatus.SUCCESS -> {
                    SabianUtilities.hideLoadingDialog()
                    // A SUCCESS from get() re-initialises the view model with the loaded data; a
                    // null response or null data throws here.
                    val data = response!!.data!!
                    viewModel.init(data)
                }
                DataStatus.ERROR -> {

                    val title = response!!.title
                    val message = response.message
                    if(wasCreating) {
                        SabianUtilities.DisplayMessage(this,"$title : $message")
                        SabianUtilities.hideLoadingDialog()
                        afterFailSubmit()
                    }
                    else {
                        SabianUtilities.hideLoadingDialog()
                        showError(title, message, { load() }, true)
                    }

                    wasCreating = false
                }
                else -> {}
            }
        }

        viewModel.content.observe(this) {

            // A new list goes into the existing adapter, with a full refresh, instead of building
            // a new adapter each time.
            if (adapter != null) {
                adapter!!.setContents(it)
                adapter!!.notifyDataSetChanged()
            } else {
                adapter = StockListAdapter(it)
                findViewById<RecyclerView>(R.id.rcl_WarehouseReturnItems).adapter = adapter
            }

            // An empty list shows a forced error whose Retry button calls load() again.
            if (it.isEmpty()) {
                showError("0 items", "No items found in stock", { load() },
                    isForce = true,
                    buttonText = "Retry"
                )
            }
        }

        viewModel.search.observe(this) {

            // Only SUCCESS results are handled. An empty search shows an error with no retry
            // action, and any other result hides the error view.
            if (it.status == DataStatus.SUCCESS) {

                val data = it.response!!.data!! as ArrayList<ProductStockReturn>
                adapter?.setContents(data)
                adapter?.notifyDataSetChanged()

                if (data.isEmpty()) {
                    showError("0 items", "No items found in stock", null,
                        isForce = true
                    )
                } else {
                    hideError()
                }
            }
        }

        viewModel.selectedWarehouse.observe(this) {
            // A null warehouse clears the button text.
            findViewById<SabianButtonText>(R.id.sbt_WarehouseSalesReturnSelectWarehouse).setText(it?.name ?: "")
        }

        viewModel.terms.warehouseTerm.observe(this) {
            // The title and hint use the term from the view model, for example "Select Depot" for
            // the term "Depot".
            findViewById<SabianCondensedText>(R.id.sct_WarehouseSalesReturnSelectWarehouseTitle).setText("Select $it")
            findViewById<SabianButtonText>(R.id.sbt_WarehouseSalesReturnSelectWarehouse).hint = "Select $it"
        }


        viewModel.confirmedItems.observe(this){

            // Each emission builds a new modal and replaces the reference, so beforeSubmit and the
            // other helpers act on the latest one.
            confirmModal = WarehouseConfirmSalesStockReturnModal(
                c = this,
                list = it
            )

            confirmModal?.setOnConfirmAction {
                this.remarks = it.remarks
                this.signature = it.signature

                // Only this modal type carries the amounts and the sales signature.
                if(it is WarehouseConfirmSalesStockReturnModal){
                    receivedAmount = it.receivedAmount
                    expectedAmount = it.expectedAmount
                    salesSignature = it.salesSignature
                }

                submit()
            }
            confirmModal?.show()
        }

        viewModel.validate.observe(this) {

            val response = it.response
            when (it.status) {
                DataStatus.ERROR -> {
                    SabianUtilities.hideLoadingDialog()
                    afterFailSubmit()

                    // A null response or throwable throws here.
                    val error = response?.throwable!!

                    // A SabianException that has a title is shown in a titled modal; every other
                    // error is shown as a plain message.
                    var hasTitle = false
                    var title = "Error"
                    if(error is SabianException){
                        hasTitle = error.hasTitle()

                        if(hasTitle)
                            title = error.title
                    }

                    if(hasTitle) {
                        SabianUtilities.DisplayModal(this, title, error.message, null, null)
                    }
                    else {
                        SabianUtilities.DisplayMessage(this, error.message.toString())
                    }
                }
                DataStatus.LOADING -> {
                    // LOADING disables the modal during validation, and ERROR re-enables it
                    // through afterFailSubmit().
                    beforeSubmit()
                    SabianUtilities.showLoadingDialog(this, "Processing", "Please wait")
                }
                DataStatus.SUCCESS -> {
                    SabianUtilities.hideLoadingDialog()
                }
                else -> {}
            }
        }

        viewModel.onStockChanged.observe(this){
            adapter?.setContents(it)
            adapter?.notifyDataSetChanged()
        }

        // Registered last, after this screen's own observers.
        registerDefaultObservers(viewModel)
    }

    override fun initMenu() {

        // Search is enabled and its listener attached before super.initMenu() runs. A null query
        // is searched as an empty string.
        appMenu?.setAllowSearch(true)

        appMenu?.setOnSearchListener(object : SabianAppMenu.OnSearchListener {
            override fun onSearchOpen() {
            }

            override fun onSearchClose() {

            }

            override fun onSearch(text: String?) {
                searchData(text ?: "")
            }

        })

        super.initMenu()
    }

    /**
     * Initialize ui elements
     */
    protected fun initElements() {

        mainContainer = findViewById<RelativeLayout>(R.id.ll_WarehouseReturnContainer)
        val mItems = findViewById<RecyclerView>(R.id.rcl_WarehouseReturnItems)

        mItems.layoutManager = LinearLayoutManager(this)
        // The decorator applies the stock item margin to both the top and the bottom of each row.
        mItems.addItemDecoration(
            SabianRecyclerMarginTopDecorator(
                mItems.resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)
            ).setApplyTopAndBottom(true)
        )

        val btnConfirm = findViewById<SabianButtonFloat>(R.id.sbl_WarehouseConfirmReturnItemsProceed)
        btnConfirm.setImageVector(
            R.drawable.vc_check_24dp,
            R.color.uwanjani_white_color
        )

        btnConfirm.setOnClickListener {
            // The button does not show the modal itself; the modal opens when confirmedItems
            // emits.
            viewModel.confirm(true)
        }


        //Select warehouse
        findViewById<SabianButtonText>(R.id.sbt_WarehouseSalesReturnSelectWarehouse).setOnClickListener {
            viewModel.selectWarehouse()
        }
    }

    private fun searchData(text: String) {
        viewModel.search(text)
    }

    /**
     * Disabling the modal while a request runs keeps it from being confirmed twice.
     */
    private fun beforeSubmit(){
        confirmModal?.setEnabled(false)
    }

    /**
     * Both the failure and success paths re-enable the modal.
     */
    private fun afterFailSubmit(){
        confirmModal?.setEnabled(true)
    }

    private fun afterSuccessSubmit(){
        confirmModal?.setEnabled(true)
    }

    /**
     * Load items based on [viewModel] implementations
     */
    protected open fun load(){
        viewModel.get()
    }

    /**
     * Submit the return based on [viewModel] implementations
     */
    protected open fun submit(){
        // The flag is set before post, so an ERROR that arrives before any CREATING state is still
        // treated as a failed submission.
        wasCreating = true
        viewModel.post(remarks,signature,salesSignature,receivedAmount, expectedAmount)
    }


    override fun getMenuTitle(salesPerson: SalesPerson?): String {
        // A person whose names are "Field Team" gives "Returns : Field Team"; a null person or
        // null names gives "Returns".
        return salesPerson?.names?.let { "Returns : $it" } ?: "Returns"
    }
}
