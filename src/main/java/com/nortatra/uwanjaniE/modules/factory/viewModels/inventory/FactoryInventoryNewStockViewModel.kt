/*
 * Extends the inventory issue view model to build a factory stock order. It mirrors stock changes
 * into the shared FactoryInventoryStockOrderHelper: adds, updates and deletes only when the base
 * class reports success, and selection changes every time. init prepares the helper, and initStock
 * reloads this view model from the helper's stock. While subscribed, each helper changeEvent is
 * posted to cart. The subscription lives in disposeBag and is replaced on every
 * initEventSubscriptions call. validateItems rejects the order before submission, and clear also
 * empties the helper.
 */
package com.nortatra.uwanjaniE.modules.factory.viewModels.inventory

import android.app.Application
import android.os.Bundle

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.factory.FactoryHelper
import com.nortatra.uwanjaniE.modules.factory.inventory.FactoryInventoryStockOrderHelper
import com.nortatra.uwanjaniE.modules.inventory.adapters.models.ItemInventoryIssue
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject
import com.nortatra.uwanjaniE.modules.inventory.viewModels.issues.InventoryIssueViewModel
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCondition
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock

import io.reactivex.rxjava3.disposables.Disposable

class FactoryInventoryNewStockViewModel(app: Application) : InventoryIssueViewModel(app) {

    /**
     * Holds the one changeEvent subscription; clearEvent disposes and nulls it so re-subscribing
     * never leaves an older relay running.
     */
    private var disposeBag: Disposable? = null

    override fun init() {
        super.init()

        FactoryInventoryStockOrderHelper.init(currentApplication)
    }

    fun initStock() {
        // Seeds the view model from the stock the helper has accumulated rather than from fresh
        // data.
        this.init(FactoryInventoryStockOrderHelper.stock, null, true)
    }

    override fun getSubject(bundle: Bundle?): InventorySubject? {
        bundle?.let {
            // A missing "intentFactory" key reads as -1, so a bundle without a factory yields no
            // subject.
            val factoryID = it.getLong("intentFactory", -1)

            if (factoryID == -1L) return null

            val factoryName = it.getString("intentFactoryName")
            val factory = FactoryHelper.getFactory(factoryID)
            // Falls back to -1 when the factory isn't found or has no region.
            val regionID = factory?.region?.ID ?: -1L

            return InventorySubject(factoryID, factoryName, InventorySubject.Type.FACTORY).apply {
                this.regionID = regionID
            }
        }

        return null
    }

    override fun setDefaultListItemSettings(stock: ProductInventoryStock, item: ItemInventoryIssue, isSelected: Boolean) {
        super.setDefaultListItemSettings(stock, item, isSelected)

        stock.currentStock = stock.currentStock

        item.stock = stock
    }

    override fun addStock(stock: ProductInventoryStock, preSelect: Boolean, updateUI: Boolean): Boolean {
        // The helper is touched only if the base accepted the stock; note it is sent through
        // updateStock with true, not addStock.
        val isAdded = super.addStock(stock, preSelect, updateUI)

        if (isAdded) {
            FactoryInventoryStockOrderHelper.updateStock(stock, true)
        }

        return isAdded
    }

    override fun updateStock(stock: ProductInventoryStock, updateUI: Boolean): Boolean {
        val isUpdated = super.updateStock(stock, updateUI)

        if (isUpdated) {
            FactoryInventoryStockOrderHelper.updateStock(stock, true)
        }

        return isUpdated
    }

    override fun deleteStock(stock: ProductInventoryStock, updateContent: Boolean, updateUI: Boolean): Boolean {
        // Removal from the helper follows only a successful base delete, keeping both in step.
        val isDeleted = super.deleteStock(stock, updateContent, updateUI)

        if (isDeleted) {
            FactoryInventoryStockOrderHelper.deleteStock(stock)
        }

        return isDeleted
    }

    override fun selectOrUnselectStock(
            productStock: ProductInventoryStock,
            isSelected: Boolean,
            updateContent: Boolean,
            updateUI: Boolean,
            isPartOfBatch: Boolean
    ) {
        super.selectOrUnselectStock(productStock, isSelected, updateContent, updateUI, isPartOfBatch)

        // Mirrored unconditionally, whatever updateContent, updateUI or isPartOfBatch say.
        if (isSelected) {
            FactoryInventoryStockOrderHelper.addStock(productStock, false)
        } else {
            FactoryInventoryStockOrderHelper.deleteStock(productStock)
        }
    }

    /**
     * - Every selected item must have a condition selected
     * - User can't select a quantity bigger than the current inventory stock
     */
    override suspend fun validateItems() {
        // The first offending item throws, so the error names only that item; the condition check
        // runs first, so an item lacking a condition reports that even if its quantity is also too
        // high.
        for (stock in this._selectedStock) {

            if (ProductInventoryCondition.isUnselectedCopy(stock.selectedCondition)) {
                throw SabianException(
                        String.format(currentApplication.getString(R.string.ent_inventory_condition_none_selected_title), stock.toString(true)),
                        String.format(currentApplication.getString(R.string.ent_inventory_condition_none_selected_message), stock.toString(true))
                )
            } else if (stock.currentStock > stock.inventory.currentStock) {
                // The comparison is strict: asking 12 against an inventory of 10 throws, asking
                // exactly 10 passes.
                throw SabianException(
                        currentApplication.getString(R.string.ent_inventory_single_out_of_stock_title),
                        String.format(currentApplication.getString(R.string.ent_inventory_single_out_of_stock_message), stock.inventory.name, stock.inventory.currentStock)
                )
            }

        }
    }

    override fun initEventSubscriptions() {
        super.initEventSubscriptions()

        // Dropped before subscribing so a repeated call can't leave two subscriptions posting to
        // cart.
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

    override fun clear() {
        super.clear()

        // Runs after the base clear so the next order starts from an empty helper stock.
        FactoryInventoryStockOrderHelper.clearStock()
    }
}
