/*
 * Carries a product SKU with the sale types offered for it.
 */
package com.nortatra.uwanjaniE.modules.sales.structures

import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjaniE.structures.ProductSaleType

data class SalesNewPayload(
    val sku: SabianProductSku,
    val saleTypes: List<ProductSaleType>
)
