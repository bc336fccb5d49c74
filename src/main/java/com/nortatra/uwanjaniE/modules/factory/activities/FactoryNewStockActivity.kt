/*
 * Lets a user build a list of product stock for a factory and submit it with a signature and
 * remarks. onCreate wires the views and the scanner modal, then registers observers on
 * FactoryStockViewModel, and only then calls viewModel.init with the intent extras. From there the
 * view model drives the screen through live data: scan results open the search modal, confirmed
 * items open a confirmation modal, and getData moves the screen between loading, success and
 * error. On success the helper's stock is cleared, the modals close, and the activity finishes
 * with RESULT_OK. The activity keeps signature and remarks so that a retry posts the same values
 * again.
 */
package com.nortatra.uwanjaniE.modules.factory.activities

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianButtonFloat
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.controls.recyclerview.SabianFlexibleScrollLayoutManager
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.activities.EnterpriseActivity
import com.nortatra.uwanjaniE.adapters.stock.StockListAdapter
import com.nortatra.uwanjaniE.modals.StockSearchModal
import com.nortatra.uwanjaniE.modals.StoreConfirmStockModal
import com.nortatra.uwanjaniE.modules.factory.helpers.FactoryStockHelper
import com.nortatra.uwanjaniE.modules.factory.modals.FactoryAddStockModal
import com.nortatra.uwanjaniE.modules.factory.viewModels.FactoryStockViewModel
import com.nortatra.uwanjaniE.structures.Factory
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.viewModels.ProductStockViewModel

class FactoryNewStockActivity : FactoryActivity() {

    /**
     * Replaced by a new modal on every confirmedItems emission. beforeLoad, afterLoad and the
     * submit hooks toggle whichever modal is current.
     */
    private var confirmModal: StoreConfirmStockModal<ProductStock>? = null
    private var scannerModal: StockSearchModal? = null

    /**
     * Set only from the confirm modal's action. submit() reads signature and remarks, so the error
     * view's retry resends the last confirmed values.
     */
    var signature: Bitmap? = null
    var remarks: String? = null

    private var adapter: StockListAdapter? = null

    internal val viewModel: FactoryStockViewModel by sabianViewModels { FactoryStockViewModel(application) }

    protected var hasInitialized: Boolean = false

    override fun initMenu() {
        super.initMenu()
        supportActionBar?.title = "New Stock"
    }

    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)

        setContentView(R.layout.ent_factory_activity_new_stock)

        // init() creates scannerModal and the list's layout manager before initViewModel registers
        // observers that use them. Observers that fire while scannerModal is null skip it through
        // the safe calls.
        init()
        initMenu()
        initViewModel()

        viewModel.init(intent.extras)
    }

    private fun initViewModel() {
        viewModel.scanner.scan.observe(this, Observer {
            scannerModal?.setSkuList(it.skus)
            scannerModal?.setProductList(it.products)
            scannerModal?.show()
        })

        viewModel.getData().observe(this, Observer {
            val response = it.response
            when(it.status){
                // Disables the confirm modal, shows the loading dialog and clears any error view.
                StateData.DataStatus.CREATING   ->  beforeLoad()
                StateData.DataStatus.CREATED    ->  {

                    afterLoad()
                    // Clears the helper's stock only after the server reports it was created.
                    FactoryStockHelper.clearStock()

                    if (confirmModal?.isShowing == true)
                        confirmModal?.hide()

                    if(scannerModal?.isShowing == true)
                        scannerModal?.hide()

                    SabianUtilities.DisplayMessage(this, "Stock has been captured successfully", SabianToast.MessageType.SUCCESS)

                    setResult(Activity.RESULT_OK)
                    finish()

                }
                StateData.DataStatus.ERROR ->  {
                    afterLoad()
                    // The retry action reposts through submit() with the stored remarks and
                    // signature. response!! assumes every ERROR state carries a response.
                    showError(response!!.title, response.message, { submit() })
                }
                else -> {}
            }
        })

        viewModel.validate.observe(this, Observer {
            val response = it.response
            if(it.status == StateData.DataStatus.ERROR){
                // A validation error is reported as "title : message" through the view model, and
                // the confirm modal is re-enabled so the user can resubmit.
                viewModel.error(response!!.title + " : " + response.message)
                afterFailSubmit()
            }
        })

        viewModel.confirmedItems.observe(this, Observer {selectedStock ->
            confirmModal = StoreConfirmStockModal<ProductStock>(this, selectedStock)
            confirmModal!!.setOnConfirmAction {
                SabianUtilities.WriteLog("Captured "+selectedStock.size+" stock")
                signature = it.signature
                remarks = it.remarks

                // Without a signature nothing is posted and the modal stays open. Remarks may be
                // null.
                if(signature == null){
                    SabianUtilities.DisplayMessage(this, "Please attach signature")
                }else{
                    submit()
                }
            }

            confirmModal?.show()
        })



        viewModel.submit.observe(this, Observer { submit() })



        // The first emission creates the adapter with that list and attaches it to the
        // RecyclerView. Later emissions only call notifyDataSetChanged and do not pass the new
        // list. Replacing the contents is handled by onStockChanged.
        viewModel.content.observe(this, Observer {
            if (adapter != null)
                adapter!!.notifyDataSetChanged()
            else {
                adapter = StockListAdapter(it)

                val rcl = this.findViewById<RecyclerView>(R.id.rcl_FactoryStockItems)
                rcl.adapter = adapter
            }

            // An empty list shows an error view with a "Retry" button and no action (null).
            if (it.size <= 0) {
                showError("Empty", "You have no items placed to add", null, true, "Retry")
            }
        })

        viewModel.onStockChanged.observe(this, Observer {
            adapter?.setContents(it)
            adapter?.notifyDataSetChanged()
        })

        viewModel.addNewStock.observe(this, Observer {

            FactoryAddStockModal(it, this) {
                // Only a true result from addStock hides the empty-list error and shows the
                // success toast.
                if ((viewModel as ProductStockViewModel<ProductStock, *>).addStock(it, true)) {
                    hideError()
                    SabianUtilities.DisplayMessage(this, "Stock added successfully", SabianToast.MessageType.SUCCESS)
                } else {
                    SabianUtilities.DisplayMessage(this, "Failed to add stock. Please try again")
                }
            }.show()

        })

        registerDefaultObservers(viewModel)
    }

    protected fun init() {

        mainContainer = findViewById<LinearLayout>(R.id.ll_FactoryStockContainer)


        scannerModal = StockSearchModal(this)
        // A searched SKU goes to scanner.proceed. Its result returns through the scanner.scan
        // observer, which fills and shows this modal.
        scannerModal!!.setOnSearchSkuAction {
            viewModel.scanner.proceed(it)
        }

        initElements()

        // Shows a loading dialog while products load offline. When loading ends, the scanner is
        // fed the loaded skuList and productList before the dialog is hidden.
        setOnOfflineProductsLoadListener(object: EnterpriseActivity.OnOfflineProductsLoadListener{

            override fun onBeforeOfflineLoad() {
                super.onBeforeOfflineLoad()
                SabianUtilities.showLoadingDialog(this@FactoryNewStockActivity, "Loading products")
            }
            override fun onAfterOfflineLoad() {
                super.onAfterOfflineLoad()
                viewModel.scanner.setUp(skuList, productList)

                SabianUtilities.hideLoadingDialog()
            }
        })

    }

    private fun initElements(){
        val sbf = this.findViewById<SabianButtonFloat>(R.id.sbl_FactoryStockItemsProceed)
        sbf.setImageVector(R.drawable.vc_check_24dp, R.color.uwanjani_white_color)
        sbf.setOnClickListener {
            (viewModel as ProductStockViewModel<*, *>).confirm()
        }

        this.findViewById<RelativeLayout>(R.id.rll_FactoryStockNewItem).setOnClickListener {
            viewModel.scanner.show()
        }

        this.initListElements()
    }

    private fun initListElements(){
        val view = this.findViewById<RecyclerView>(R.id.rcl_FactoryStockItems)

        val layoutManager = SabianFlexibleScrollLayoutManager(this, RecyclerView.VERTICAL, false).setCanScrollVertically(true)
        view.layoutManager = layoutManager
        view.addItemDecoration(SabianRecyclerMarginTopDecorator(view.resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)))

        // Fixed size is off because the number of items changes as stock is added.
        view.setHasFixedSize(false)
    }

    private fun beforeLoad() {

        confirmModal?.setEnabled(false)

        SabianUtilities.showLoadingDialog(this, "Sending request", "Please wait");
        hideError()
    }

    private fun afterLoad() {
        confirmModal?.setEnabled(true)
        SabianUtilities.hideLoadingDialog()
    }

    /**
     * Disables the confirm modal first, so it cannot be pressed again while the post is in flight.
     */
    internal fun submit() {

        beforeSubmit()
        viewModel.post(remarks, signature)
    }

    override fun onFactoryLoad(factory: Factory?) {
        super.onFactoryLoad(factory)

        loadEnterpriseProducts()
    }

    override fun getMenuTitle(factory: Factory?): String {
        // For example, a factory named "Mill A" gives "New Stock (Mill A)". A null factory or a
        // null name gives "New Stock".
        return factory?.name?.let { "New Stock ($it)" } ?: "New Stock"
    }

    /**
     * Returns false for initBottomMenu.
     */
    override fun initBottomMenu() = false

    private fun afterFailSubmit() {
        confirmModal?.setEnabled(true)
    }

    private fun afterSuccess() {
        confirmModal?.setEnabled(true)
    }

    private fun beforeSubmit() {
        confirmModal?.setEnabled(false)
    }
}
