/*
 * Builds and places a stock order for one warehouse, with `WarehouseOrdersViewModel` holding the
 * order state. `onCreate` sets the layout, registers the view model observers, wires the screen
 * controls and menu, and then passes the intent extras to the view model. Menu search, scanning,
 * adding items and the proceed button call into the view model, and its `LiveData` streams drive
 * the list adapter, the modals and the error panel. To place an order, the confirm modal supplies
 * a signature and remarks, `submit` posts them, and a `CREATED` state clears the stored orders and
 * closes the screen with `RESULT_OK`.
 */
package com.nortatra.uwanjaniE.modules.warehouse.activities

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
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
import com.nortatra.uwanjaniE.modals.StockSearchModal
import com.nortatra.uwanjaniE.modals.StoreConfirmStockModal
import com.nortatra.uwanjaniE.modules.warehouse.adapters.WarehouseStockListAdapter
import com.nortatra.uwanjaniE.modules.warehouse.helpers.WarehouseOrderHelper
import com.nortatra.uwanjaniE.modules.warehouse.modals.WarehouseStockOrderModal
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.WarehouseOrdersViewModel
import com.nortatra.uwanjaniE.structures.ProductStockOrder
import com.nortatra.uwanjaniE.structures.WareHouse

class WarehouseOrderActivity : WarehouseActivity() {

    private val viewModel: WarehouseOrdersViewModel by sabianViewModels { WarehouseOrdersViewModel(application) }
    private var adapter: WarehouseStockListAdapter? = null
    private var scannerModal: StockSearchModal? = null
    private var confirmModal: StoreConfirmStockModal<ProductStockOrder>? = null

    /**
     * `signature` and `remarks` are kept between calls so that the retry action on the error panel
     * resends the values from the last confirmation.
     */
    private var signature: Bitmap? = null
    private var remarks: String? = null

    override fun onCreate(instance: Bundle?){
        super.onCreate(instance)
        setContentView(R.layout.ent_warehouse_order_activity)
        initViewModel()
        initElements()
        initMenu()
        // If `init` rejects the extras, the offline-load listener is never registered, so the
        // scanner is never given the SKU and product lists.
        if (!viewModel.init(intent.extras)) return
        setOnOfflineProductsLoadListener(object : EnterpriseActivity.OnOfflineProductsLoadListener {
            override fun onAfterOfflineLoad() {
                super.onAfterOfflineLoad()
                viewModel.scanner.setUp(skuList, productList)
            }
        })
    }

    override fun onWarehouseLoad(wareHouse: WareHouse?) {
        super.onWarehouseLoad(wareHouse)
        // Products are loaded only after the warehouse has been delivered to this override.
        loadEnterpriseProducts()
    }

    private fun initViewModel(){
        viewModel.getData().observe(this, Observer {data ->
            val response = data.response
            when(data.status){

                // `CREATING` disables the confirm modal and shows a blocking dialog while the
                // request runs.
                StateData.DataStatus.CREATING -> {
                    hideError()
                    beforeSubmit()
                    SabianUtilities.showLoadingDialog(this, "Sending Request", "Please wait")
                }

                StateData.DataStatus.CREATED -> {
                    afterSuccess()
                    SabianUtilities.hideLoadingDialog()
                    SabianUtilities.DisplayMessage(this, "Order has been placed successfully", SabianToast.MessageType.SUCCESS)
                    // The stored orders are cleared and both modals closed before `setResult`,
                    // which must come before `finish` for the caller to receive `RESULT_OK`.
                    WarehouseOrderHelper.clearOrders()
                    confirmModal?.takeIf { it.isShowing }?.hide()
                    scannerModal?.takeIf { it.isShowing }?.hide()
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                StateData.DataStatus.ERROR -> {
                    // The `ERROR` branch assumes a response with a title and message; its retry
                    // callback runs `submit` again with the stored remarks and signature.
                    val title = response!!.title
                    val message = response.message
                    SabianUtilities.hideLoadingDialog()
                    showError(title, message, { submit() })
                    SabianUtilities.WriteLog("Error $title : $message")
                    afterFailSubmit()
                }

                else -> {}
            }
        })

        // The first emission creates the adapter and attaches it to the list; later emissions only
        // swap the contents into that adapter.
        viewModel.content.observe(this, Observer {items ->
            adapter?.run { setContents(items); notifyDataSetChanged() }
                ?: also {
                    adapter = WarehouseStockListAdapter(items)
                    findViewById<RecyclerView>(R.id.rcl_WarehouseOrderItems).adapter = adapter!!
                }
            // An empty list also shows the empty panel, so a fresh order with zero items shows
            // "You have no items placed to order".
            if (items.isEmpty()) showError("Empty", "You have no items placed to order", null, true, "Retry")
        })

        // `onStockChanged` only refreshes an existing adapter and never creates one, so updates
        // that arrive before `content` are dropped.
        viewModel.onStockChanged.observe(this, Observer {items ->
            adapter?.run { setContents(items); notifyDataSetChanged() }
        })

        // Only `SUCCESS` search results are shown; the payload is cast to a list of stock orders,
        // and for example zero matches shows "0 items found".
        viewModel.search.observe(this, Observer {data ->
            if (data.status != StateData.DataStatus.SUCCESS) return@Observer
            @Suppress("UNCHECKED_CAST")
            val items = data.response!!.data!! as ArrayList<ProductStockOrder>
            adapter?.apply { setContents(items); notifyDataSetChanged() }
            if (items.isEmpty()) showError("Empty", "0 items found", null, true)
            else hideError()
        })

        viewModel.confirmedItems.observe(this, Observer {items ->
            confirmModal = StoreConfirmStockModal(this, items)
            confirmModal!!.setOnConfirmAction {
                signature = it.signature
                remarks = it.remarks
                submit()
            }
            confirmModal!!.show()
        })

        viewModel.scanner.scan.observe(this, Observer {
            scannerModal?.run {
                setSkuList(it.skus)
                setProductList(it.products)
                show()
            }
        })

        viewModel.addNewStock.observe(this, Observer {
            // The new-stock modal hands its result back through `addStock` with the flag set to
            // `true`.
            WarehouseStockOrderModal(this, it) {
                viewModel.addStock(it, true)
            }.show()
        })

        viewModel.newStockAdded.observe(this, Observer {
            hideError()
            if (it) SabianUtilities.DisplayMessage(this, "Order added successfully", SabianToast.MessageType.SUCCESS)
            else SabianUtilities.DisplayMessage(this, "Failed to add order. Please try again")
        })

        // Only validation errors are handled here; the message is shown and the confirm modal is
        // enabled again.
        viewModel.validate.observe(this, Observer {data ->
            if (data.status != StateData.DataStatus.ERROR) return@Observer
            val response = data.response!!
            SabianUtilities.DisplayMessage(this, response.title + " : " + response.message)
            afterFailSubmit()
        })

        registerDefaultObservers(viewModel)
    }

    override fun initMenu() {
        appMenu?.run {
            setAllowSearch(true)
            setOnSearchListener {
                // A null query is turned into an empty string before it is passed to the search.
                viewModel.search(it ?: "")
            }
        }
        super.initMenu()
    }

    override fun getMenuTitle(wareHouse: WareHouse?): String {
        // A warehouse named "Central" gives "Order Items (Central)"; a null warehouse or name
        // gives plain "Order Items".
        return "Order Items" + (wareHouse?.name?.let {
            " ($it)"
        } ?: "")
    }

    private fun initElements(){
        mainContainer = findViewById(R.id.ll_WarehouseOrderContainer)
        scannerModal = StockSearchModal(this)
        // A SKU chosen in the scanner modal is handed to `addNewStock`, whose result opens the
        // new-stock modal through the `addNewStock` observer.
        scannerModal?.setOnSearchSkuAction {
            viewModel.addNewStock(it)
        }
        val proceed = findViewById<SabianButtonFloat>(R.id.sbl_WarehouseOrderItemsProceed)
        proceed.setImageVector(R.drawable.vc_check_24dp, R.color.uwanjani_white_color)
        proceed.setOnClickListener {
            // Proceed only asks the view model to confirm; the confirm modal itself opens from the
            // `confirmedItems` observer.
            viewModel.confirm(true)
        }
        findViewById<RelativeLayout>(R.id.rll_WarehouseOrderNewItem).setOnClickListener {
            // The scanner modal is shown from the `scan` observer, which first gives it the SKU
            // and product lists.
            viewModel.scanner.show()
        }
        findViewById<RecyclerView>(R.id.rcl_WarehouseOrderItems).apply {
            layoutManager =
                SabianFlexibleScrollLayoutManager(this@WarehouseOrderActivity, RecyclerView.VERTICAL, false).setCanScrollVertically(true)
            val margin = resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)
            addItemDecoration(SabianRecyclerMarginTopDecorator(margin))
            setHasFixedSize(false)
        }
    }

    /**
     * Enables the confirm modal again after a failed submit, so the user can confirm once more.
     */
    private fun afterFailSubmit() {
        confirmModal?.setEnabled(true)
    }

    private fun afterSuccess() {
        // Also enables the confirm modal again, just before the activity finishes.
        confirmModal?.setEnabled(true)
    }

    /**
     * Disables the confirm modal while a request is in flight, to block a second confirmation.
     */
    private fun beforeSubmit() {
        confirmModal?.setEnabled(false)
    }

    private fun submit() {
        // The modal is disabled before `post`, so a quick second tap cannot send the order twice.
        beforeSubmit()
        viewModel.post(remarks, signature)
    }
}
