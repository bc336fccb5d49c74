/*
 * Shows the pending sales orders for the current customer as a vertical list, using a view model
 * that exposes several LiveData streams. onCreate sets up the layout, menu and list, registers the
 * observers, and only then passes the intent extras to the view model. Orders are requested
 * through load(), which runs when the base class reports the current customer and when the user
 * retries after an error. A successful fetch is handed back to the view model. The view model then
 * publishes it as content, and both content and search results fill one shared adapter. Picking an
 * order opens its detail screen for a result, and that result is passed back to the view model.
 */
package com.nortatra.uwanjaniE.modules.sales.activities.orders

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modules.sales.activities.SalesActivity
import com.nortatra.uwanjaniE.modules.sales.adapters.SalesContentAdapter
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.structures.orders.SaleOrderRecord
import com.nortatra.uwanjaniE.modules.sales.viewModels.orders.SalesOrdersViewModel

class SalesPendingOrdersListActivity : SalesActivity() {

    private val viewModel by sabianViewModels{
        SalesOrdersViewModel(application)
    }

    /**
     * Stays null until the first content emission, so the list starts with no adapter and search
     * results are not shown before any content arrives.
     */
    private var adapter: SalesContentAdapter? = null

    companion object {
        /**
         * Request code for the order detail screen. onActivityResult forwards every code to the
         * view model without filtering.
         */
        const val ORDER_CONFIRMED_REQUEST_CODE = 101
    }

    // OVERRIDES
    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        setContentView(R.layout.ent_activity_sales_order_list)
        initMenu()
        initElements()
        initViewModel()

        viewModel.init(intent.extras)
    }
    private fun initViewModel() {
        viewModel.data.observe(this) {
            val response = it.response
            val status = it.status

            // Any status other than these three is ignored.
            when (status) {
                StateData.DataStatus.LOADING -> {
                    hideError()
                    SabianUtilities.showLoadingDialog(this, "Loading orders")
                }

                StateData.DataStatus.SUCCESS -> {
                    SabianUtilities.hideLoadingDialog()
                    // A SUCCESS state must carry a response with non-null data, or the double-bang
                    // throws; the payload is taken unchecked as a list of order records.
                    viewModel.init(response!!.data!!)
                }

                StateData.DataStatus.ERROR -> {
                    // An ERROR state also needs a non-null response, or this throws.
                    val title = response!!.title
                    val message = response.message

                    SabianUtilities.hideLoadingDialog()
                    showError(title, message, { load() }, true)
                }

                else -> {
                }
            }
        }
        viewModel.content.observe(this) {
            // Copied to a local so the null check smart-casts the mutable property.
            val adapter = this.adapter

            if (adapter != null) {
                adapter.setContents(it)
                adapter.notifyDataSetChanged()
            } else {
                // The first emission creates the adapter and attaches it. Later emissions reuse it
                // and redraw every row with notifyDataSetChanged.
                this.adapter = SalesContentAdapter(it)
                findViewById<RecyclerView>(R.id.rcl_SalesOrderItemsList).adapter = this.adapter
            }

            // An empty list shows the error panel with a retry. A non-empty list does not clear an
            // earlier error here.
            if (it.isEmpty()) {
                this.showError("0 results", "No results found", { load() }, true)
            }
        }
        viewModel.search.observe(this) {
            if (it.status == StateData.DataStatus.SUCCESS) {
                val response = it.response
                // Unchecked cast, so a payload of another type throws ClassCastException.
                val list = response!!.data!! as ArrayList<SaleOrderRecord>
                val adapter = this.adapter

                // Results are dropped if no content emission has created the adapter yet.
                if (adapter != null) {
                    adapter.setContents(list)
                    adapter.notifyDataSetChanged()
                }

                if (list.isEmpty()) {
                    // An empty search offers no retry action, unlike an empty load. Any non-empty
                    // result hides the panel.
                    this.showError("0 results", "No results found", null, true)
                } else {
                    this.hideError()
                }
            }
        }
        viewModel.selected.observe(this) {
            val customer = it.customer
            val order = it.order

            val intent = Intent(this, SalesPendingOrderActivity::class.java)
            // These keys must match the ones SalesPendingOrderActivity reads. The order key starts
            // with a capital I, unlike the two customer keys.
            intent.putExtra("intentCustomerID", customer.OutletID)
            intent.putExtra("intentCustomerName", customer.name)
            intent.putExtra("IntentOrderID", order.ID)
            startActivityForResult(intent, ORDER_CONFIRMED_REQUEST_CODE)
        }

        registerDefaultObservers(viewModel)
    }
    private fun initElements() {
        this.mainContainer = findViewById<RelativeLayout>(R.id.rll_SalesOrderItemsContainer)

        val rcl = findViewById<RecyclerView>(R.id.rcl_SalesOrderItemsList)
        // The adapter is still null at this point, and the content observer attaches it later.
        rcl.adapter = this.adapter
        rcl.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rcl.addItemDecoration(
            SabianRecyclerMarginTopDecorator(
                rcl.resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)
            ).setApplyTopAndBottom(true)
        )
    }

    override fun initMenu() {
        super.initMenu()

        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            supportActionBar.title = ""
        }
    }

    override fun onCurrentCustomerLoad(customer: Customer?) {
        super.onCurrentCustomerLoad(customer)

        // Every customer load refreshes the header and fetches the orders again.
        this.updateProfileHeader()
        this.load()
    }

    fun load() {
        this.viewModel.get()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        viewModel.initResult(requestCode, resultCode, data)
    }

    override fun initBottomMenu(): Boolean {
        return false
    }
}
