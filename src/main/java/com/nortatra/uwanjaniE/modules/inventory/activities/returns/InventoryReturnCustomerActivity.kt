/*
 * Binds the return screen to an activity-scoped InventoryReturnCustomerViewModel; this is the
 * screen opened when a customer is picked from the return menu.
 */
package com.nortatra.uwanjaniE.modules.inventory.activities.returns

import androidx.lifecycle.ViewModelProviders

import com.nortatra.uwanjaniE.modules.inventory.viewModels.returns.InventoryReturnCustomerViewModel

class InventoryReturnCustomerActivity : InventoryReturnActivity<InventoryReturnCustomerViewModel>() {
    override fun getViewModel(): InventoryReturnCustomerViewModel {
        return ViewModelProviders.of(this).get(InventoryReturnCustomerViewModel::class.java)
    }
}
