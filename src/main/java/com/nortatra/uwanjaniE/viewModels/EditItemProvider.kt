/*
 * Returns the same stock item it was built with on every call.
 */
package com.nortatra.uwanjaniE.viewModels

import com.nortatra.uwanjaniE.adapters.stock.models.StockItem

internal class EditItemProvider(private val item: StockItem) : () -> StockItem {
    override fun invoke(): StockItem = item
}
