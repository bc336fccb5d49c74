/*
 * Stock view item that carries a ProductVariant, assigned through an overload of setProductStock
 * that takes a variant.
 */
package com.nortatra.uwanjaniE.adapters.stock.models

import com.nortatra.uwanjaniE.structures.ProductVariant

class StockVariantItem : StockViewItem() {
    var variant : ProductVariant? = null

    fun setProductStock(variant: ProductVariant){
        this.variant = variant
    }
}
