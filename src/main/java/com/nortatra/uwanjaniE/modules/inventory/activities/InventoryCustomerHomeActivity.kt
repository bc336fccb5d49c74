/*
 * Reuses the sales customer home screen for inventory. It swaps in an inventory view model, opens
 * the inventory customer screen when a customer is picked, and adds a drawer entry for current
 * stock.
 */
package com.nortatra.uwanjaniE.modules.inventory.activities

import android.content.Intent
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modules.inventory.activities.single.InventorySingleCustomerActivity
import com.nortatra.uwanjaniE.modules.inventory.viewModels.InventoryCustomerMainViewModel
import com.nortatra.uwanjaniE.modules.sales.activities.SalesHomeActivity
import com.nortatra.uwanjaniE.modules.sales.inventory.SalesInventorySingleActivity
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesMainViewModel

class InventoryCustomerHomeActivity : SalesHomeActivity() {
    /**
     * The property keeps the SalesMainViewModel type that the base class expects, while the
     * factory builds an InventoryCustomerMainViewModel.
     */
    override val mainViewModel: SalesMainViewModel by sabianViewModels<InventoryCustomerMainViewModel> {
        InventoryCustomerMainViewModel(application)
    }

    override fun viewCustomer(customer: Customer) {
        Intent(this, InventorySingleCustomerActivity::class.java)
            .let { intent ->
                intent.putExtra(InventoryActivity.PARAM_PERSON_ID, customer.toJson())
                startActivity(intent)
            }
    }

    override fun initDrawerMenuKeys() {
        super.initDrawerMenuKeys()

        //Register my own menu keys
        drawerMenu?.apply {
            // This key is registered after the base class's keys. If drawerMenu is null, no entry
            // is added. The stock screen is started with no extras.
            registerDrawerMenuKey("current_stock") {
                closeDrawer()
                val intent = Intent(this@InventoryCustomerHomeActivity, SalesInventorySingleActivity::class.java)
                this@InventoryCustomerHomeActivity.startActivity(intent)
            }
        }
    }
}
