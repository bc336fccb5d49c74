/*
 * Gives a linear searcher the text fields to match for each inventory stock list item: the
 * inventory name, its category and type names, the current stock as text, and the condition.
 */
package com.nortatra.uwanjaniE.modules.inventory.utilities

import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.dorbevan.utilities.tasks.search.SabianLinearDataSearcher
import com.nortatra.uwanjaniE.modules.inventory.adapters.models.ItemInventoryStock

class InventoryStockSearcher(listener: OnLinearDataSearchListener) : SabianLinearDataSearcher<ItemInventoryStock>(ItemInventoryStock::class.java, listener) {
    override fun getSearchCriteria(content: ItemInventoryStock): Array<String?> {
        val stockSearchCriteria = content.stock
        // Entries are null when the inventory, or its category or type, is null.
        return arrayOf(stockSearchCriteria.inventory?.name,
                stockSearchCriteria.inventory?.category?.name,
                stockSearchCriteria.inventory?.type?.name,
                stockSearchCriteria.currentStock.toString(),
                stockSearchCriteria.condition
        )
    }
}
