/*
 * Extends the single-inventory view model for a factory. It gives each list item an "Add Stock"
 * action and copies every stock the base accepts into FactoryInventoryStockOrderHelper. The helper
 * is prepared in initViewModelElements. The subject is built from the bundle's factory ID and
 * name. While subscribed, helper changeEvent emissions are posted to cart, and the subscription is
 * disposed on clearEventSubscriptions or before resubscribing.
 */
package com.nortatra.uwanjaniE.modules.factory.viewModels.inventory

import android.app.Application
import android.os.Bundle

import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.modules.factory.FactoryHelper
import com.nortatra.uwanjaniE.modules.factory.inventory.FactoryInventoryStockOrderHelper
import com.nortatra.uwanjaniE.modules.inventory.adapters.models.ItemInventoryStock
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject
import com.nortatra.uwanjaniE.modules.inventory.viewModels.single.InventorySingleViewModel
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock

import io.reactivex.rxjava3.disposables.Disposable

class FactoryInventorySingleViewModel(app: Application) : InventorySingleViewModel(app) {

    /**
     * Single helper subscription; cleared through clearEvent.
     */
    private var disposeBag: Disposable? = null

    override fun initViewModelElements() {
        super.initViewModelElements()

        FactoryInventoryStockOrderHelper.init(currentApplication)
    }

    override fun getSubject(bundle: Bundle?): InventorySubject? {
        bundle?.let {
            val factoryID = it.getLong("intentFactory", -1)

            // Any ID of 0 or more is accepted; a missing key gives -1 and so a null subject.
            if (factoryID > -1) {
                // Called before the lookup so getFactory has factories to search.
                FactoryHelper.init()

                val factory = FactoryHelper.getFactory(factoryID)
                val factoryName = it.getString("intentFactoryName")
                val regionID = factory?.region?.ID ?: -1L

                return InventorySubject(factoryID, factoryName, InventorySubject.Type.FACTORY).apply {
                    this.regionID = regionID
                }
            }
        }

        return null
    }

    override fun setDefaultListItemSettings(stock: ProductInventoryStock, item: ItemInventoryStock, isSelected: Boolean) {
        super.setDefaultListItemSettings(stock, item, isSelected)

        // The callback captures this stock and item, so tapping the action orders new stock for
        // exactly that row.
        item.addAction("Add Stock", { _ ->
            orderNewStock(stock, item)
        }, R.drawable.vc_add_circle_24dp)
    }

    override fun addStock(stock: ProductInventoryStock, preSelect: Boolean, updateUI: Boolean): Boolean {
        val isAdded = super.addStock(stock, preSelect, updateUI)

        if (isAdded) {
            // Only stock the base actually added reaches the helper, passed with false.
            FactoryInventoryStockOrderHelper.addStock(stock, false)
        }

        return isAdded
    }

    override fun initEventSubscriptions() {
        super.initEventSubscriptions()

        // Cleared first so repeated calls don't stack subscriptions.
        clearEvent()

        disposeBag = FactoryInventoryStockOrderHelper.changeEvent.subscribe {
            cart.postValue(it)
        }
    }

    override fun clearEventSubscriptions() {
        super.clearEventSubscriptions()

        clearEvent()
    }

    private fun clearEvent() {
        disposeBag?.dispose()
        disposeBag = null
    }
}
