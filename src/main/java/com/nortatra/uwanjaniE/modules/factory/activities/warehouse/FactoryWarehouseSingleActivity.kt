/*
 * Shows the current stock of one warehouse as a vertical list, fetched through
 * FactorySingleWarehouseViewModel. onCreate builds the views, the app menu and the observers, and
 * only then hands the intent extras to the view model. Each onWarehouseLoad starts load, and a
 * successful fetch is passed back to the view model, whose content observer fills the adapter.
 * Bottom-menu keys open the issue, history, returns and variance screens with the warehouse id and
 * name, and an OK result from issue or returns triggers refresh. Search text from the app menu
 * goes to viewModel.search, and its results replace the list contents.
 */
package com.nortatra.uwanjaniE.modules.factory.activities.warehouse

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.operations.SabianAppMenu
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.activities.EnterpriseActivity
import com.nortatra.uwanjaniE.adapters.stock.StockListAdapter
import com.nortatra.uwanjaniE.models.PageNotification
import com.nortatra.uwanjaniE.modules.factory.structures.FactoryOnlineData
import com.nortatra.uwanjaniE.modules.factory.viewModels.warehouse.FactorySingleWarehouseViewModel
import com.nortatra.uwanjaniE.operations.BottomMenu
import com.nortatra.uwanjaniE.structures.WareHouse

open class FactoryWarehouseSingleActivity : WarehouseActivity() {

    companion object {
        /**
         * These request codes tell onActivityResult which child screen returned, and only these
         * two can trigger a refresh.
         */
        const val REQUEST_CODE_ISSUE = 1890
        const val REQUEST_CODE_RETURN = 1891
    }

    protected val viewModel: FactorySingleWarehouseViewModel
            by sabianViewModels { FactorySingleWarehouseViewModel(application) }

    /**
     * Only changes the loading dialog text, and is cleared on both success and error.
     */
    protected var isRefresh = false
    protected var isLoading = false

    private var adapter: StockListAdapter? = null
    /**
     * Set only when viewModel.init accepts the intent extras; otherwise it stays false.
     */
    protected var hasInitialized = false

    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        setContentView(R.layout.ent_factory_warehouse_activity)
        initElements()
        initMenu()
        initViewModel()
        // When init rejects the extras, onCreate returns early, but the views, menu and observers
        // are already in place.
        if (!viewModel.init(intent.extras))
            return
        hasInitialized = true
    }

    override fun onWarehouseLoad(wareHouse: WareHouse?) {
        super<WarehouseActivity>.onWarehouseLoad(wareHouse)
        // Stock is fetched here rather than in onCreate, so every warehouse load starts a new
        // fetch.
        load()
    }

    private fun initViewModel() {

        viewModel.getData().observe(this, { it ->
            val response: StateData.Response<FactoryOnlineData>? = it.response

            when (it.status) {
                StateData.DataStatus.LOADING -> {
                    isLoading = true
                    hideError()
                    SabianUtilities.showLoadingDialog(
                        this, if (isRefresh) "Refreshing stock" else "Loading stock", "Please wait"
                    )
                }
                StateData.DataStatus.SUCCESS -> {
                    isRefresh = false
                    isLoading = false
                    SabianUtilities.hideLoadingDialog()
                    // SUCCESS is expected to carry data, and it is passed to the FactoryOnlineData
                    // overload of viewModel.init.
                    val data: FactoryOnlineData = response!!.data!!
                    viewModel.init(data)
                }
                StateData.DataStatus.ERROR -> {
                    isRefresh = false
                    isLoading = false
                    SabianUtilities.hideLoadingDialog()
                    // Retry calls load rather than refresh, so the dialog then reads "Loading
                    // stock".
                    showError(response!!.title, response.message, {
                        load()
                    }, true)
                }
                else -> {}
            }
        })

        viewModel.content.observe(this, { contents ->

            adapter?.let {
                it.setContents(contents)
                it.notifyDataSetChanged()
            } ?: kotlin.run {
                adapter = StockListAdapter(contents)
                val list = findViewById<RecyclerView>(R.id.rcl_FactoryItems)
                list.adapter = adapter
            }

            // An empty result still installs the empty adapter, then shows a "0 results" error
            // whose Retry reloads.
            if (contents.isEmpty())
                showError("0 results", "No results found", {
                    load()
                }, true, "Retry")

        })

        viewModel.notifications.notifications.observe(this, {

            // The notification map must hold "unreceived_stock" as a PageNotification, and its
            // counter is shown on the "returns" menu item.
            val data = it["unreceived_stock"] as PageNotification
            val item = BottomMenuItem().setNotificationCounter(data.counter, false)
            viewModel.bottomMenu.updateMenuItem("returns", item, true)
        })

        viewModel.search.observe(this, {
            if (it.status == StateData.DataStatus.SUCCESS) {
                // Search results replace the adapter contents only on SUCCESS, and before the
                // first content emission no adapter exists, so they are dropped. An empty search
                // result does not show the "0 results" error.
                adapter?.setContents(it.response!!.data!!)
                adapter?.notifyDataSetChanged()
            }
        })

        registerDefaultObservers(viewModel)

    }

    protected open fun initElements() {

        mainContainer = findViewById(R.id.rll_MainFactoryItemsContainer)

        findViewById<RecyclerView>(R.id.rcl_FactoryItems)
            .apply {

                addItemDecoration(
                    SabianRecyclerMarginTopDecorator(
                        resources.getDimensionPixelSize((R.dimen.ent_stock_item_margin))
                    )
                        .setApplyTopAndBottom(true)
                )

                layoutManager = LinearLayoutManager(
                    this@FactoryWarehouseSingleActivity, LinearLayoutManager.VERTICAL,
                    false
                )
            }
    }

    protected open fun load() {
        viewModel.get(
            hashMapOf<String, String>().apply {
                // With no current user, the safe call yields null and toString sends the text
                // "null" for both keys.
                this["UserID"] = currentUser?.UserID.toString()
                this["CompanyID"] = currentUser?.companyID.toString()
            }
        )
    }

    protected open fun refresh() {
        isRefresh = true
        load()
    }

    override fun initBottomMenu(): Boolean {

        // Requires this activity to be an EnterpriseActivity, and attaches the menu to
        // rcl_HorizontalLayout.
        bottomMenu = BottomMenu(
            this as EnterpriseActivity,
            findViewById(R.id.rcl_HorizontalLayout)
        )

        bottomMenu?.initMenu()

        return true

    }

    override fun initBottomMenuKeys() {
        // All four keys send the same two extras, and only issue and returns wait for a result.
        bottomMenu?.registerMenuKey("issue_item") {
            val intent = Intent(this, FactoryWarehouseIssueActivity::class.java)
            intent.putExtra("intentWarehouse", warehouseID)
            intent.putExtra("intentWarehouseName", warehouseName)
            startActivityForResult(intent, REQUEST_CODE_ISSUE)
        }
        bottomMenu?.registerMenuKey("issued") {
            val intent = Intent(this, FactoryWarehouseHistoryActivity::class.java)
            intent.putExtra("intentWarehouse", warehouseID)
            intent.putExtra("intentWarehouseName", warehouseName)
            startActivity(intent)
        }
        bottomMenu?.registerMenuKey("returns") {
            val intent = Intent(this, FactoryWarehouseReturnsActivity::class.java)
            intent.putExtra("intentWarehouse", warehouseID)
            intent.putExtra("intentWarehouseName", warehouseName)
            startActivityForResult(intent, REQUEST_CODE_RETURN)
        }
        bottomMenu?.registerMenuKey("variance") {
            val intent = Intent(this, FactoryWarehouseVariantsActivity::class.java)
            intent.putExtra("intentWarehouse", warehouseID)
            intent.putExtra("intentWarehouseName", warehouseName)
            startActivity(intent)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For example, a return from the returns screen with RESULT_OK calls refresh, so the
        // dialog reads "Refreshing stock". A cancelled result, or the history screen, changes
        // nothing.
        if ((requestCode == REQUEST_CODE_RETURN || requestCode == REQUEST_CODE_ISSUE) && resultCode == RESULT_OK)
            refresh()
    }

    override fun initMenu() {

        // The search listener is set before super.initMenu runs.
        appMenu?.setAllowSearch(true)
        appMenu?.setOnSearchListener(object : SabianAppMenu.OnSearchListener {
            override fun onSearch(text: String?) {
                // A null search text is sent as an empty string.
                searchData(text ?: "")
            }

            override fun onSearchOpen() {

            }

            override fun onSearchClose() {

            }
        })

        super.initMenu()

        supportActionBar?.title = "Current Stock Level"

        // With a warehouse name such as Main, the title becomes "Current Stock Level (Main)".
        warehouseName?.let {
            supportActionBar?.title = "${supportActionBar?.title} ($it)"
        }

    }

    override fun getMenuTitle(wareHouse: WareHouse?): String {
        // Uses the same title format as initMenu, but takes the name from the loaded warehouse.
        return wareHouse?.name?.let {
            "Current Stock Level ($it)"
        } ?: run {
            "Current Stock Level"
        }
    }

    protected open fun searchData(text: String) {
        // Kept open, so subclasses can route search text elsewhere.
        viewModel.search(text)
    }
}
