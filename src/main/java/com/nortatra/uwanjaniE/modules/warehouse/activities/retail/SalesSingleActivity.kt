/*
 * Shows a sales person's current stock as a scrolling list, fetched, searched and refreshed
 * through a shared view model. onCreate builds the views, menus and observers, then hands the
 * launch extras to the view model. Stock is only requested once the parent class reports the sales
 * user, and a successful fetch is fed back into the view model, which drives the list through its
 * content stream. Search results replace the adapter's contents, and the issue and return screens
 * trigger a reload when they finish with RESULT_OK.
 */
package com.nortatra.uwanjaniE.modules.warehouse.activities.retail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.operations.SabianAppMenu
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.adapters.stock.StockListAdapter
import com.nortatra.uwanjaniE.modules.warehouse.structures.WarehouseSalesData
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.sales.WarehouseSalesStockViewModel
import com.nortatra.uwanjaniE.operations.BottomMenu
import com.nortatra.uwanjaniE.structures.SalesPerson
import java.util.HashMap

open class SalesSingleActivity : SalesActivity() {

    companion object {
        /**
         * Request codes tell onActivityResult which child screen returned; only these two cause a
         * reload.
         */
        const val REQUEST_CODE_ISSUE = 1910
        const val REQUEST_CODE_RETURN = 1920
    }

    // View Model
    private val viewModelDelegate = sabianViewModels<WarehouseSalesStockViewModel> {
        WarehouseSalesStockViewModel(application)
    }

    /**
     * An open getter, so a subclass can supply a different view model while every call here still
     * goes through this property.
     */
    protected open val viewModel get() = viewModelDelegate.value

    // Adapters
    protected var adapter: StockListAdapter? = null


    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        setContentView(R.layout.ent_warehouse_activity_sales_main)

        // The layout must be set before initElements looks up views, and observers are attached
        // before viewModel.init so its results are handled.
        initElements()
        initMenu()
        initViewModel()

        viewModel.init(intent.extras)
    }

    override fun onSalesUserLoaded(user: SalesPerson?) {
        super.onSalesUserLoaded(user)
        // Loading waits for the user callback, so every stock request follows a known sales user.
        load()
    }

    protected open fun initElements() {
        mainContainer = findViewById<RelativeLayout>(R.id.rll_MainSalesItemsContainer)

        // The decorator spaces items by the same margin at both top and bottom.
        findViewById<RecyclerView>(R.id.rcl_SalesItems).also {
            it.addItemDecoration(
                SabianRecyclerMarginTopDecorator(it.resources
                    .getDimensionPixelSize(R.dimen.ent_stock_item_margin))
                    .setApplyTopAndBottom(true))
            it.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        }
    }

    protected open fun initViewModel() {
        viewModel.data.observe(this) {
            when (it.status) {
                StateData.DataStatus.LOADING -> {
                    hideError()
                    SabianUtilities.showLoadingDialog(this, "Loading stock", "Please wait")
                }
                StateData.DataStatus.SUCCESS -> {
                    SabianUtilities.hideLoadingDialog()
                    // The success payload goes back into the view model; the double-bang operators
                    // throw if the response or its data is null.
                    viewModel.init(it.response!!.data!!)
                }
                StateData.DataStatus.ERROR -> {
                    SabianUtilities.hideLoadingDialog()
                    // The retry action re-runs load with the same parameters.
                    showError(it.response!!.title, it.response!!.message, { load() }, true)
                }
                else -> {}
            }
        }

        // The first emission creates the adapter and attaches it; later emissions reuse it and
        // redraw the whole list.
        viewModel.content.observe(this) { items ->
            if ( adapter != null ) {
                adapter!!.setContents(items)
                adapter!!.notifyDataSetChanged()
            }
            else {
                adapter = StockListAdapter(items)
                findViewById<RecyclerView>(R.id.rcl_SalesItems).adapter = adapter
            }

            if ( items.isEmpty() ) {
                // An empty stock list is shown as an error that offers a retry.
                showError("0 results", "No items found in stock", { load() }, true)
            }
        }

        // Only SUCCESS states are handled. If no content has arrived yet, the adapter is null and
        // results are dropped. Empty results show an error without retry, and any other result
        // clears it.
        viewModel.search.observe(this) {
            if ( it.status == StateData.DataStatus.SUCCESS ) {
                val items = it.response!!.data!!
                adapter?.setContents(items)
                adapter?.notifyDataSetChanged()

                if ( items.isEmpty() )
                    showError("0 results", "No items found in stock", null, true)
                else
                    hideError()
            }
        }

        registerDefaultObservers(viewModel)
    }

    override fun initBottomMenu(): Boolean {
        bottomMenu = BottomMenu(this, this.findViewById(R.id.rcl_HorizontalLayout))
        bottomMenu?.initMenu()
        return true
    }

    override fun initMenu() {
        // Search is configured before super.initMenu runs.
        appMenu?.setAllowSearch(true)
        appMenu?.setOnSearchListener(object: SabianAppMenu.OnSearchListener {
            override fun onSearchOpen() { }
            // A null query is searched as an empty string.
            override fun onSearch(text: String?) { searchData(text ?: "") }
            override fun onSearchClose() { }
        })

        super.initMenu()
    }

    override fun initBottomMenuKeys() {
        super.initBottomMenuKeys()

        bottomMenu?.registerMenuKey("issue_item") {
            startActivityForResult(Intent(this, SalesIssueActivity::class.java).also {
                // The user ID is null if salesUser has not loaded yet.
                it.putExtra("intentUserID", salesUser?.UserID)
            }, REQUEST_CODE_ISSUE)
        }

        bottomMenu?.registerMenuKey("returns") {
            startActivityForResult(Intent(this, SalesReturnActivity::class.java).also {
                it.putExtra("intentUserID", salesUser?.UserID)
            }, REQUEST_CODE_RETURN)
        }
    }

    override fun getMenuTitle(salesPerson: SalesPerson?): String {
        // With a sales person whose names are "A B", the title reads "Current Stock Level (A B)".
        return if ( salesPerson != null )
            "Current Stock Level (${salesPerson.names})"
        else "Current Stock Level"
    }

    open fun searchData(text: String) {
        viewModel.search(text)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled issue or return, or any other request code, leaves the list unchanged.
        if ( resultCode == Activity.RESULT_OK && (requestCode == REQUEST_CODE_ISSUE ||
                    requestCode == REQUEST_CODE_RETURN) )
            refresh()
    }


    open fun load() {
        val params = HashMap<String, String>().also {
            // The request carries a single parameter, action set to "sales".
            it["action"] = "sales"
        }

        viewModel.get(params)
    }

    fun refresh() {
        // Delegates to load, so a subclass overriding load also changes refresh.
        load()
    }
}
