/*
 * Shows the stock list of one warehouse, with search, an order cart and bottom menu shortcuts to
 * receive, return and transfer screens. onCreate builds the views, menus and LiveData observers
 * before handing the intent extras to WarehouseSingleViewModel. Once the base activity reports the
 * warehouse through onWarehouseLoad, load asks the view model for stock. Each status of that fetch
 * then drives the loading dialog, the error view or a second init call, while the content, search,
 * cart and notification streams update the adapter, the top cart counter and the bottom menu
 * badge. Receive and return screens are started for a result so that a successful reply reloads
 * the list.
 */
package com.nortatra.uwanjaniE.modules.warehouse.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.operations.SabianAppMenu
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.adapters.stock.StockListAdapter
import com.nortatra.uwanjaniE.models.PageNotification
import com.nortatra.uwanjaniE.modules.warehouse.activities.transfers.WarehouseTransferStockActivity
import com.nortatra.uwanjaniE.modules.warehouse.modals.WarehouseStockOrderModal
import com.nortatra.uwanjaniE.modules.warehouse.structures.WarehouseStockData
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.WarehouseSingleViewModel
import com.nortatra.uwanjaniE.operations.BottomMenu
import com.nortatra.uwanjaniE.operations.TopCartMenuHandler
import com.nortatra.uwanjaniE.structures.ProductStockOrder
import com.nortatra.uwanjaniE.structures.WareHouse

class WarehouseSingleActivity : WarehouseActivity() {
    /**
     * Created on the first content emission and reused for every later content or search result.
     */
    private var adapter: StockListAdapter? = null

    private val viewModel by sabianViewModels {
        WarehouseSingleViewModel(application)
    }
    private var topCartMenu: TopCartMenuHandler? = null

    companion object {
        /**
         * Both request codes lead to the same refresh in onActivityResult; they only tell the two
         * launched screens apart.
         */
        const val REQUEST_CODE_RECEIVE = 19202
        const val REQUEST_CODE_RETURN = 19203

        const val INTENT_DISPLAY_WAREHOUSE_OPTIONS = "displayWarehouseOptions"
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ent_warehouse_activity_single)
        initElements()
        initMenu()
        initViewModel()

        // Called last, after the layout, menus and observers are in place, because the observers
        // it feeds touch those views and menus.
        viewModel.init(intent.extras)
    }
    /**
     * Every warehouse load reported by the base activity triggers a fresh stock fetch.
     */
    override fun onWarehouseLoad(warehouse: WareHouse?) {
        super.onWarehouseLoad(warehouse)
        load()
    }

    private fun initElements(){
        mainContainer = findViewById<RelativeLayout>(R.id.rll_MainFactoryItemsContainer)

        var recyclerView = findViewById<RecyclerView>(R.id.rcl_FactoryItems)
        // Spacing between stock rows comes from the ent_stock_item_margin dimension.
        recyclerView.addItemDecoration(
            SabianRecyclerMarginTopDecorator(resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin))
                .setApplyTopAndBottom(true)
        )

        recyclerView = findViewById(R.id.rcl_FactoryItems)
        recyclerView.layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
    }

    private fun initViewModel(){
        viewModel.getData().observe(
            this, Observer {
                // The fetch status chooses the screen state; statuses other than the three handled
                // ones are ignored.
                it.let { data ->
                    when (data.status) {
                        StateData.DataStatus.LOADING -> {
                            hideError()
                            SabianUtilities.showLoadingDialog(this, "Loading stock", "Please wait")
                        }
                        StateData.DataStatus.SUCCESS -> {
                            SabianUtilities.hideLoadingDialog()
                            // The payload is passed back into the view model; the !! assertions
                            // make a success without a response or data throw instead of showing
                            // an empty list.
                            viewModel.init(data.response!!.data!!)
                        }
                        StateData.DataStatus.ERROR -> {
                            SabianUtilities.hideLoadingDialog()
                            // The retry action reruns load, so the user can repeat the same fetch
                            // from the error view.
                            showError(
                                data.response!!.title,data.response!!.message,{
                                    load()
                                },true)
                        }
                        else -> {}
                    }
                }
            }
        )

        viewModel.notifications.notifications.observe(this, Observer {
            // Expects an "unreceived_stock" entry in the notification map; a map without it throws
            // here.
            val notification: PageNotification = it["unreceived_stock"]!!
            // The unreceived count becomes the badge on the "receive_items" bottom menu key, which
            // opens the receive screen.
            viewModel.bottomMenu
                .updateMenuItem(
                    "receive_items",
                    BottomMenuItem()
                        .setNotificationCounter(
                            notification.counter,
                            false
                        ),
                    true
                )
        })

        viewModel.content.observe(
            this, Observer {
                // Later emissions swap the adapter's contents and redraw the whole list rather
                // than building a new adapter.
                if (adapter != null) {
                    adapter!!.setContents(it)
                    adapter!!.notifyDataSetChanged()
                } else {
                    adapter = StockListAdapter(it)
                    findViewById<RecyclerView>(R.id.rcl_FactoryItems).adapter = adapter
                }

                // An empty list is still set on the adapter, and the "0 items" error is shown on
                // top with a retry that reloads.
                if(it.isEmpty()){
                    showError("0 items", "No items found in stock",{
                        load()
                    },true)
                }
            }
        )

        viewModel.search.observe(
            this, Observer {
                // Only successful searches change the list; loading and error states of a search
                // are ignored.
                if (it.status == StateData.DataStatus.SUCCESS) {
                    val products = it.response!!.data!!
                    // If no content has arrived yet the adapter is null, and the results are not
                    // shown.
                    adapter?.apply {
                        setContents(products)
                        notifyDataSetChanged()
                    }
                    // Unlike the empty-stock case, this error has no retry action, and any
                    // non-empty result hides it.
                    if (products.isEmpty()) showError("0 items", "No items found in stock", null, true) else hideError()
                }
            }
        )

        viewModel.orderStock.observe(
            this, Observer {
                // The second value of the pair is given to the order modal, and a product picked
                // there is added to the order through the view model.
                WarehouseStockOrderModal(this,it.second){product ->
                    viewModel.addOrderStock(product)
                }.show()
            }
        )

        viewModel.cart.observe(this, Observer {
            // The cart counter shows the number of entries in the cart list, for example 3 for
            // three items.
            topCartMenu?.setCounter(it.size)
        })

        viewModel.displayWarehouseOptions.observe(this, Observer {
            // Only false acts here: the icon is hidden, and a later true does not show it again.
            if(!it){
                topCartMenu?.hideIcon()
            }
        })

        viewModel.newStockAdded.observe(this, Observer {
            // true gives a success toast; false gives a plain failure message.
            if(it) SabianUtilities.DisplayMessage(
                this,
                "Stock added successfully",
                SabianToast.MessageType.SUCCESS
            )
            else SabianUtilities.DisplayMessage(
                this,
                "Failed to add stock. Please try again"
            )
        })

        registerDefaultObservers(viewModel)
    }

    fun load(){
        viewModel.get()
    }

    private fun refresh(){
        load()
    }

    override fun initBottomMenu(): Boolean {
        bottomMenu = BottomMenu(this,findViewById(R.id.rcl_HorizontalLayout))
        bottomMenu?.initMenu()
        return true
    }

    private fun searchData(text: String){
        viewModel.search(text)
    }

    override fun initMenu() {
        appMenu?.setAllowSearch(true)
        // Search only filters the list; a null query is sent as an empty string, and opening or
        // closing the search box does nothing.
        appMenu?.setOnSearchListener(object : SabianAppMenu.OnSearchListener{
            override fun onSearchOpen() {

            }

            override fun onSearch(query: String?) {
                searchData(query ?: "")
            }

            override fun onSearchClose() {

            }

        })

        super.initMenu()

        // Tapping the cart icon opens the order screen for this warehouse, passing its ID and name
        // as extras.
        topCartMenu = TopCartMenuHandler(this){ _, _->
            val intent = Intent(this, WarehouseOrderActivity::class.java).apply {
                putExtra("intentWarehouse",warehouseID)
                putExtra("intentWarehouseName",warehouseName)
            }
            startActivity(intent)
        }.apply {
            setTitle(getMenuTitle(warehouse))
        }
    }

    override fun getMenuTitle(warehouse: WareHouse?): String {
        // A warehouse named "Main" gives "Current Stock Level (Main)"; a null warehouse or name
        // gives the plain title.
        return warehouse?.name?.let { "Current Stock Level ($it)" } ?: "Current Stock Level"
    }

    override fun changeMenuTitle(warehouse: WareHouse?) {
        super.changeMenuTitle(warehouse)
        // Keeps the cart menu title matched to the title the base activity sets.
        topCartMenu?.title = getMenuTitle(warehouse)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply from the receive or return screen reloads the stock; cancelled or other
        // results leave the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_RECEIVE, REQUEST_CODE_RETURN -> {
                    refresh()
                }

            }
        }
    }

    override fun initBottomMenuKeys() {
        super.initBottomMenuKeys()
        // The receive screen is started for a result, so a successful receive reloads the stock
        // through onActivityResult.
        bottomMenu?.registerMenuKey(
            "receive_items", {
                val intent = Intent(this, WarehouseReceiveStockActivity::class.java).apply {
                    putExtra("intentWarehouse",warehouseID)
                    putExtra("intentWarehouseName",warehouseName)
                }
                startActivityForResult(intent,
                    REQUEST_CODE_RECEIVE
                )
            }
        )

        bottomMenu?.registerMenuKey(
            "returns", {
                val intent = Intent(this, WarehouseReturnStockActivity::class.java).apply {
                    putExtra("intentWarehouse",warehouseID)
                    putExtra("intentWarehouseName",warehouseName)
                }
                // Started for a result so that a successful return reloads the stock through
                // onActivityResult.
                startActivityForResult(intent,
                    REQUEST_CODE_RETURN
                )
            }
        )

        // Transfer is started without a request code, so coming back from it does not reload the
        // stock.
        bottomMenu?.registerMenuKey(
            "transfer", {
                val intent = Intent(this, WarehouseTransferStockActivity::class.java).apply {
                    putExtra("intentWarehouse",warehouseID)
                    putExtra("intentWarehouseName",warehouseName)
                }
                startActivity(intent)
            }
        )
    }

}
