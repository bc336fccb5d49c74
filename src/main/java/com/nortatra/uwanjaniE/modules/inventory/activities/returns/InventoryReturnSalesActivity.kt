/*
 * Binds the return screen to an activity-scoped InventoryReturnSalesViewModel; this is the screen
 * opened when a sales person is picked from the return menu.
 */
package com.nortatra.uwanjaniE.modules.inventory.activities.returns

import androidx.lifecycle.ViewModelProviders

import com.nortatra.uwanjaniE.modules.inventory.viewModels.returns.InventoryReturnSalesViewModel

class InventoryReturnSalesActivity : InventoryReturnActivity<InventoryReturnSalesViewModel>() {
    override fun getViewModel(): InventoryReturnSalesViewModel {
        return ViewModelProviders.of(this).get(InventoryReturnSalesViewModel::class.java)
    }
}
