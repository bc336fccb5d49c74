/*
 * Wraps a stock list item with sale data: assigning a ProductSell as its productStock copies that
 * sell's quantity into the item, and the sale type and unit price are read through that sell
 * record. Listener callbacks report quantity, sale-type and removal edits to whoever holds the
 * item.
 */
package com.nortatra.uwanjaniE.modules.sales.adapters.sales.models

import com.nortatra.uwanjaniE.adapters.stock.models.StockItem
import com.nortatra.uwanjaniE.structures.ProductSaleType
import com.nortatra.uwanjaniE.structures.ProductSell
import com.nortatra.uwanjaniE.structures.ProductStock

class StockSellItem : StockItem() {
    var sell: ProductSell?    = null
    var quantity =  0
    /**
     * Computed on every read as quantity times the sell's unit price, with 0.0 when no sell is
     * set; for example 3 units at 2.5 give 7.5.
     */
    var totalPrice: Double?   = null
        get() {
            val price = sell?.unitPrice ?: 0.0
            return quantity * price
        }
    var saleTypes   = ArrayList<ProductSaleType>()
    /**
     * Reads and writes go through the sell record, so with no sell the getter gives null and the
     * setter does nothing.
     */
    var saleType: ProductSaleType?
    get() {
        return sell?.saleType
    }
    set(value) { sell?.saleType = value }
    var onSellItemEditListener: OnSellItemEditListener? = null

    override var productStock: ProductStock? = null
        set(value) {
            // Only a ProductSell updates sell and quantity; any other stock is stored without
            // touching them.
            if (value is ProductSell) setProductSell(value)
            field = value
        }

    interface OnSellItemEditListener {
        fun onQuantityChange(value: Int, item: StockSellItem){}
        fun onSellTypeChange(type: ProductSaleType, item: StockSellItem){}
        fun onItemRemove(item: StockSellItem){}
    }

    private fun setProductSell(stock: ProductSell): StockSellItem {
        sell        = stock
        quantity    = stock.quantity

        return this
    }

    override fun setProductStock(stock: ProductStock?): StockItem {
        super.setProductStock(stock)
        // The cast is unconditional, so passing null or a stock that is not a ProductSell throws
        // here, after the superclass has already stored it.
        return setProductSell(stock as ProductSell)
    }
}
