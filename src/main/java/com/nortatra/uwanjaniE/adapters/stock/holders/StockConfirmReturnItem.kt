/*
 * Holds the optional return type for one confirm-return list entry.
 */
package com.nortatra.uwanjaniE.adapters.stock.holders

import com.nortatra.uwanjaniE.structures.ProductReturnType

open class StockConfirmReturnItem {
    var returnType: ProductReturnType? = null
}
