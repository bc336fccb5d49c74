/*
 * Shows the sales report dashboard as a list and routes taps on its entries to report screens.
 * init sets the layout, menu, list and key table, then attaches observers and finally passes the
 * intent extras to viewModel.init. Each content emission fills the list. Each
 * selectedDashboardItem pair gives a key, which is looked up in dashboardKeys, and its action
 * receives the item. Subclasses can change the routes by overriding initDashboardKeys or by
 * calling registerDashboardKey.
 */
package com.nortatra.uwanjaniE.modules.sales.activities.reports

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.broadcasters.ActionActivityLoad
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.adapters.MainContentAdapter
import com.nortatra.uwanjaniE.adapters.dashboard.DashboardListItem
import com.nortatra.uwanjaniE.modules.sales.activities.SalesActivity
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.SalesReportListViewModel
import com.nortatra.uwanjaniE.structures.SalesPerson

open class SalesReportListActivity: SalesActivity() {
    /**
     * Maps a dashboard key to the action run when that key is selected. A key with no entry is
     * ignored, and registering a key again replaces its action.
     */
    private val dashboardKeys = HashMap<String, (DashboardListItem) -> Unit>()

    /**
     * Created on the first content emission. Later emissions reuse it and refresh the whole list.
     */
    private var adapter: MainContentAdapter? = null

    protected open val viewModel: SalesReportListViewModel by sabianViewModels { SalesReportListViewModel(application) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    protected open fun init() {
        setContentView(R.layout.ent_activity_sales_report_list)
        mainContainer = findViewById<LinearLayout>(R.id.ll_MainContainer)

        initMenu()
        initElements()
        // Keys are registered before the observers in initViewModel are attached, and before
        // viewModel.init runs.
        initDashboardKeys()

        triggerPageEvent(ActionActivityLoad.ACTIVITY_LOAD_DATA)
        initViewModel()
        viewModel.init(intent.extras)
    }

    protected open fun initViewModel() {
        viewModel.content.observe(this) {
            // The mutable property is copied to a local so the null check can smart-cast it.
            val adapter = adapter
            if(adapter != null) {
                adapter.setContents(it)
                adapter.notifyDataSetChanged()
            } else {
                this.adapter = MainContentAdapter(it)
                findViewById<RecyclerView>(R.id.rcl_SalesReportList).adapter = this.adapter
            }
        }

        viewModel.selectedDashboardItem.observe(this) {
            // it.first is the key that picks the action, and it.second is the item passed to that
            // action.
            dashboardKeys[it.first]?.invoke(it.second)
        }

        registerDefaultObservers(viewModel)
    }

    override fun onCurrentSalesPersonLoad(user: SalesPerson?) {
        super.onCurrentSalesPersonLoad(user)
        // A null user leaves the title null.
        supportActionBar?.title = user?.names
    }

    private fun initElements() {
        val productsList = findViewById<RecyclerView>(R.id.rcl_SalesReportList)
        productsList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        productsList.addItemDecoration(SabianRecyclerMarginTopDecorator(productsList.resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)))
        // On first setup the adapter is still null, so the list only gets an adapter when content
        // first arrives.
        productsList.adapter = adapter
    }

    protected open fun initDashboardKeys() {
        registerDashboardKey("summary") {

            val intent = Intent(this, SalesReportSummaryActivity::class.java)
            startActivity(intent)
        }

        registerDashboardKey("returns") {

            val intent = Intent(this, SalesReturnsReportActivity::class.java)
            startActivity(intent)
        }

        registerDashboardKey("sales_items") {
            val intent = Intent(this, SaleTypesReportActivity::class.java)
            startActivity(intent)
        }
    }

    override fun initBottomMenu() = false

    fun registerDashboardKey(key: String, action: (DashboardListItem) -> Unit) {
        // Overwrites any action already stored under the same key.
        dashboardKeys[key] = action
    }
}
