/*
 * Holds the data for adding new stock: one product SKU together with the stock types and sale
 * types that apply to it.
 */
package com.nortatra.uwanjaniE.modules.warehouse.viewModels.sales

import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjaniE.structures.ProductSaleType
import com.nortatra.uwanjaniE.structures.ProductStockType

data class NewStockPayload(val sku: SabianProductSku, val stockTypes: List<ProductStockType>, val saleTypes: List<ProductSaleType>)
