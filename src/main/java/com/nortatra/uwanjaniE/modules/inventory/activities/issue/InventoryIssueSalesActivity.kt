/*
 * Supplies the shared stock screen with an InventoryIssueSalesViewModel from ViewModelProviders,
 * so the instance is scoped to this activity and survives configuration changes.
 */
package com.nortatra.uwanjaniE.modules.inventory.activities.issue

import androidx.lifecycle.ViewModelProviders

import com.nortatra.uwanjaniE.modules.inventory.activities.InventoryStockActivity
import com.nortatra.uwanjaniE.modules.inventory.viewModels.issues.InventoryIssueSalesViewModel

open class InventoryIssueSalesActivity : InventoryStockActivity<InventoryIssueSalesViewModel>() {
    override fun getViewModel(): InventoryIssueSalesViewModel {
        return ViewModelProviders.of(this).get(InventoryIssueSalesViewModel::class.java)
    }
}
