/*
 * Applies the stock changes in a ProductStockUpdatePayload for one owner. It reads the owner's
 * current stock levels once, then for each item loads a fresh ProductStock into the
 * ProductStockManager, applies the item's quantity and resets the manager. The manager carries the
 * working stock between these calls, so they must run in that order for each item.
 */
package com.nortatra.uwanjaniE.modules.sales.observers

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjaniE.modules.sales.structures.ProductStockUpdatePayload
import com.nortatra.uwanjaniE.modules.sales.structures.ProductStockUpdateType
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.utilities.ProductStockManager

import java.util.Observable

/**
 * The manager passed in, or made on the first update, is kept for every later update, so later
 * payloads' context and sql are not used to rebuild it.
 */
class ProductStockUpdateObserver(private var stockManager: ProductStockManager? = null) : SabianObserver() {
    override fun getID(): String { return "ProductStockUpdateObserver" }

    override fun update(o: Observable?, arg: Any?) {
        SabianUtilities.WriteLog("Updating stock")
        // Any other argument type is ignored.
        val data = arg as? ProductStockUpdatePayload ?: return
        val sql = data.sql

        if (stockManager == null) {
            stockManager = ProductStockManager(data.context, sql)
        }

        // Stock levels are read before any item changes them, so two items for the same product
        // both start from this value.
        val previousStock = stockManager!!
            .getAll(data.ownerType, data.ownerID)
            .map { it to it.currentStock }
            .toMap()

        data.items.forEach {item ->
            val manager = stockManager!!
            val productStock = item.stock.let {
                ProductStock().apply {
                    product = it.product
                    sku = it.sku
                    // The lookup relies on ProductStock equality with the fetched entries, and
                    // falls back to 0 when none matches.
                    currentStock = previousStock[this] ?: 0
                    ownerID = data.ownerID
                    ownerType = data.ownerType
                }
            }

            manager.setCurrentStock(productStock)

            when(item.type) {
                ProductStockUpdateType.ADD -> manager.add(item.quantity)
                ProductStockUpdateType.MINUS -> manager.remove(item.quantity)
                ProductStockUpdateType.REPLACE -> manager.replace(item.quantity)
                else -> {}
            }

            // Types other than ADD, MINUS and REPLACE change nothing, but the manager is still
            // reset.
            manager.resetStock()
        }
    }
}
