/*
 * Mirrors the sales view model's LiveData into fields and sends customer actions to the order and
 * sale screens. registerDefaultObservers checks which sales view model interfaces the given view
 * model implements. For each one it observes the values, stores each in the matching field and
 * then calls an empty open hook, so subclasses see the field already updated. Customer actions,
 * whether emitted by the view model or started through the openCustomer methods, open screens with
 * the customer's outlet ID and name as extras under the companion keys. updateProfileHeader shows
 * the current customer's photo and name in the menu header.
 */
package com.nortatra.uwanjaniE.modules.sales.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianFitImage
import com.dorbevan.controls.picasso.CircleImageTransform
import com.dorbevan.modals.SabianListModal
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.structures.SabianRegion
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.activities.EnterpriseActivity
import com.nortatra.uwanjaniE.modules.sales.activities.orders.SalesOrderActivity
import com.nortatra.uwanjaniE.modules.sales.activities.orders.SalesPendingOrdersListActivity
import com.nortatra.uwanjaniE.modules.sales.observables.ESalesActionHelpers
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesCustomerViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesWarehouseViewModel
import com.nortatra.uwanjaniE.structures.SalesPerson
import com.nortatra.uwanjaniE.structures.WareHouse

open class SalesActivity : EnterpriseActivity() {
    /**
     * These hold the latest values emitted by the view model, and each stays null until its
     * LiveData first emits; the sales person, route and warehouse fields are open so subclasses
     * can override them.
     */
    open var currentSalesUser: SalesPerson? = null
    open var currentRoute: SabianRegion? = null
    var currentCustomer:Customer? = null
    open var currentWarehouse: WareHouse? = null

    /**
     * This is true once a warehouse has loaded; it reads the local field, not the view model's
     * hasWarehouseContext LiveData, which is passed to onHasWarehouseContext instead.
     */
    open fun hasWarehouseContext(): Boolean {
        return currentWarehouse != null
    }
    protected open fun hasCustomerContext(): Boolean {
        return currentCustomer != null
    }
    /**
     * ESalesActionHelpers.init() runs on every creation after the base setup, including recreation
     * after a configuration change.
     */
    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        ESalesActionHelpers.init()
    }

    /**
     * The interface blocks are independent, so a view model implementing several gets all of their
     * observers; each is bound to this activity's lifecycle and stops when the activity is
     * destroyed.
     */
    override fun registerDefaultObservers(viewModel: SabianViewModel) {
        super.registerDefaultObservers(viewModel)
        if(viewModel is ISalesViewModel) {
            viewModel.currentSalesUser.observe(this) {
                currentSalesUser = it
                // The field is set before the hook runs, so an override may read either the
                // argument or the field.
                onCurrentSalesPersonLoad(currentSalesUser)
            }

            viewModel.currentRoute.observe(this) {
                currentRoute = it
                onCurrentRouteLoad(currentRoute)
            }
        }
        if(viewModel is ISalesWarehouseViewModel) {
            val warehouseContextObserver = Observer<Boolean> { has ->
                onHasWarehouseContext(has)
            }
            viewModel.currentWarehouse.observe(this) {
                currentWarehouse = it
                onCurrentWarehouseLoad(currentWarehouse)

                // This observer is only attached once currentWarehouse has emitted; later
                // emissions pass the same observer instance, which LiveData ignores.
                viewModel.hasWarehouseContext.observe(this, warehouseContextObserver)
            }
        }
        if(viewModel is ISalesCustomerViewModel) {
            val customerContextObserver = Observer<Boolean> { has ->
                onHasCustomerContext(has)
            }
            viewModel.currentCustomer.observe(this) {
                currentCustomer = it
                onCurrentCustomerLoad(currentCustomer)

                // This observer is only attached once currentCustomer has emitted; later
                // emissions pass the same observer instance, which LiveData ignores.
                viewModel.hasCustomerContext.observe(this, customerContextObserver)
            }
            // Each customer action opens its screen with the emitted customer's OutletID and name
            // under PARAM_CUSTOMER_ID and PARAM_CUSTOMER_NAME, the same extras the openCustomer
            // methods send.
            viewModel.customerActions.sell.observe(this) {
                val intent = Intent(this@SalesActivity, SalesSellActivity::class.java)
                intent.putExtra(PARAM_CUSTOMER_ID, it.OutletID)
                intent.putExtra(PARAM_CUSTOMER_NAME, it.name)
                startActivity(intent)
            }
            viewModel.customerActions.newOrder.observe(this) {
                val intent = Intent(this@SalesActivity, SalesOrderActivity::class.java)
                intent.putExtra(PARAM_CUSTOMER_ID, it.OutletID)
                intent.putExtra(PARAM_CUSTOMER_NAME, it.name)
                startActivity(intent)
            }
            viewModel.customerActions.pendingOrders.observe(this) {
                val intent = Intent(this@SalesActivity, SalesPendingOrdersListActivity::class.java)
                intent.putExtra(PARAM_CUSTOMER_ID, it.OutletID)
                intent.putExtra(PARAM_CUSTOMER_NAME, it.name)
                startActivity(intent)
            }
        }
    }
    /**
     * This is an empty hook for subclasses, called after currentWarehouse is updated; the argument
     * may be null.
     */
    protected open fun onCurrentWarehouseLoad(wareHouse: WareHouse?) {

    }

    /**
     * This also caches the profile holder view; the image and name come from currentCustomer, so
     * calling it before a customer loads shows the placeholder and an empty title.
     */
    override fun updateProfileHeader() {
        profileHolder =  findViewById(R.id.rll_HolderMainProfileHolder)
        // Swaps the placeholder for the loaded image, or keeps the placeholder on failure
        val callback = object : Callback {
            override fun onSuccess() {
                findViewById<ProgressBar>(R.id.pb_LayoutMenuProgress).visibility = View.GONE
                findViewById<SabianFitImage>(R.id.sfi_LayoutMenuImageHolder).visibility = View.GONE
                findViewById<SabianFitImage>(R.id.sfi_LayoutMenuImage).visibility = View.VISIBLE
            }

            override fun onError(e: Exception) {
                findViewById<ProgressBar>(R.id.pb_LayoutMenuProgress).visibility = View.GONE
                findViewById<SabianFitImage>(R.id.sfi_LayoutMenuImageHolder).visibility = View.VISIBLE
                findViewById<SabianFitImage>(R.id.sfi_LayoutMenuImage).visibility = View.GONE
            }
        }
        // Picasso's centerCrop requires fit() or resize(), otherwise it throws
        // IllegalStateException. fit() waits until the image view has been measured.
        // With no photo address Picasso never calls back, so the placeholder is shown directly.
        if (currentCustomer?.image == null) callback.onError(Exception("No profile photo"))
        else Picasso.get().load(currentCustomer?.image).centerCrop().fit()
            .transform(CircleImageTransform())
            .into(findViewById<SabianFitImage>(R.id.sfi_LayoutMenuImage), callback)
        findViewById<SabianCondensedText>(R.id.scc_LayoutHomeProfileTitle).setText(currentCustomer?.name ?: "")
    }

    /**
     * These are empty hooks like onCurrentWarehouseLoad, each called from its observer after the
     * field is set; onHasCustomerContext and onHasWarehouseContext receive the view model's
     * Boolean flags.
     */
    protected open fun onCurrentCustomerLoad(customer: Customer?) {

    }

    protected open fun onCurrentRouteLoad(route: SabianRegion?) {

    }

    protected open fun onCurrentSalesPersonLoad(user: SalesPerson?) {

    }

    protected open fun onHasCustomerContext(has: Boolean) {

    }

    protected open fun onHasWarehouseContext(has: Boolean) {

    }
    /**
     * These are intent extra keys and a request code shared with the screens opened from here;
     * changing a key string breaks any reader that still uses the old text.
     */
    companion object {
        const val PARAM_CUSTOMER_ID = "intentCustomerID"
        const val PARAM_CUSTOMER_NAME = "intentCustomerName"
        const val PARAM_WAREHOUSE_ID = "intentWarehouseID"
        const val INTENT_ATTENDANCE_CUSTOMER_ID = "IntentCustomerCheckedOutID"
        const val ATTENDANCE_REQUEST_CODE:Int = 2001
    }
    /**
     * This needs a loaded customer: with currentCustomer null, the !! throws NullPointerException,
     * so check currentCustomer first.
     */
    fun openCustomerOrder() {
        openCustomerOrder(currentCustomer!!)
    }
    /**
     * It has the same precondition as openCustomerOrder().
     */
    fun openCustomerSales() {
        openCustomerSales(currentCustomer!!)
    }
    /**
     * With no pending orders (a count of zero or less), the new-order screen opens directly;
     * otherwise the user picks between the pending list and a new order, e.g. a count of 3 shows
     * "View Pending Orders (3 found)".
     */
    fun openCustomerOrder(customer: Customer) {
        if(customer.pendingOrdersCount <= 0) {
            val intent = Intent(this, SalesOrderActivity::class.java)
            intent.putExtra(PARAM_CUSTOMER_ID, customer.OutletID)
            intent.putExtra(PARAM_CUSTOMER_NAME, customer.name)
            startActivity(intent)
        }
        else {
            val modal = SabianListModal(this)
            modal.setTitle("Select Option")
                .setEnableSearch(false)

            // IDs 101 and 102 tie each list item to a branch in the listener below and must stay
            // in step with it.
            modal.addListItem(SabianListModal.ListItem( "View Pending Orders (${customer.pendingOrdersCount} found)")
                .setID(101))

            modal.addListItem(SabianListModal.ListItem("Take New Order")
                .setID(102))

            modal.setOnListItemSelectedListener { i, d ->
                val intent:Intent? = when(i.getID()) {
                    // getID() is compared as a Long, hence toLong() on the Int literals.
                    101.toLong() -> {
                        Intent(this, SalesPendingOrdersListActivity::class.java)
                    }
                    102.toLong() -> {
                        Intent(this, SalesOrderActivity::class.java)
                    }
                    else -> {
                        null
                    }
                }

                // Both choices receive the same customer extras as the direct path above.
                intent?.putExtra(PARAM_CUSTOMER_ID, customer.OutletID)
                intent?.putExtra(PARAM_CUSTOMER_NAME, customer.name)

                startActivity(intent)
            }

            modal.show()
        }
    }
    /**
     * This opens the direct-sale screen for any customer given, not only the current one.
     */
    fun openCustomerSales(customer: Customer) {
        val intent = Intent(this@SalesActivity, SalesSellActivity::class.java)
        intent.putExtra(PARAM_CUSTOMER_ID, customer.OutletID)
        intent.putExtra(PARAM_CUSTOMER_NAME, customer.name)
        startActivity(intent)
    }
}
