/*
 * Reuses the generic inventory issue screen for adding new factory stock. load() asks the factory
 * view model to set up its stock, and every add-stock modal the base class configures is also set
 * to check current stock.
 */
package com.nortatra.uwanjaniE.modules.factory.inventory.activities

import androidx.lifecycle.ViewModelProviders

import com.nortatra.uwanjaniE.modules.factory.viewModels.inventory.FactoryInventoryNewStockViewModel
import com.nortatra.uwanjaniE.modules.inventory.activities.issue.InventoryIssueActivity
import com.nortatra.uwanjaniE.modules.inventory.modals.InventoryAddStockModal

class FactoryInventoryNewStockActivity : InventoryIssueActivity<FactoryInventoryNewStockViewModel>() {

    /**
     * The base settings are applied first, and then current-stock checking is forced on for every
     * modal.
     */
    override fun setAddModalSettings(modal: InventoryAddStockModal) {
        super.setAddModalSettings(modal)
        modal.setAlwaysCheckCurrentStock(true)
    }

    override fun load() {
        getViewModel().initStock()
    }

    /**
     * The view model is scoped to this activity, so repeated calls and recreation after rotation
     * return the same instance.
     */
    override fun getViewModel(): FactoryInventoryNewStockViewModel {
        return ViewModelProviders.of(this).get(FactoryInventoryNewStockViewModel::class.java)
    }

}
