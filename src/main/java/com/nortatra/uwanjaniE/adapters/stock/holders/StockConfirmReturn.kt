/*
 * Holds an optional product stock return; open so sales returns can extend it.
 */
package com.nortatra.uwanjaniE.adapters.stock.holders

import com.nortatra.uwanjaniE.structures.ProductStockReturn

open class StockConfirmReturn {
    var productReturn: ProductStockReturn? = null
}
