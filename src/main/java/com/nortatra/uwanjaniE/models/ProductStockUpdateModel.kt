/*
 * Pairs a StockItem subtype with an integer index.
 */
package com.nortatra.uwanjaniE.models

import com.nortatra.uwanjaniE.adapters.stock.models.StockItem

data class ProductStockUpdateModel<T: StockItem>(
        val item: T,
        val index: Int
)
