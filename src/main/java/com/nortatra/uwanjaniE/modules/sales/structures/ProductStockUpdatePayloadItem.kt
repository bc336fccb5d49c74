/*
 * Pairs one product stock with a quantity and the kind of change to apply.
 */
package com.nortatra.uwanjaniE.modules.sales.structures

import com.nortatra.uwanjaniE.structures.ProductStock

data class ProductStockUpdatePayloadItem(
    val stock: ProductStock,
    val quantity: Int,
    val type: ProductStockUpdateType
) {

}
