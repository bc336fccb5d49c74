/*
 * Adds an item count, starting at zero, to the stock return item model.
 */
package com.nortatra.uwanjaniE.adapters.sales.models

import com.nortatra.uwanjaniE.adapters.stock.models.StockReturnItem

class StockSalesReturnItem: StockReturnItem() {
    var totalItems: Int = 0
}
