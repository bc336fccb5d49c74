/*
 * Wraps a ProductStockTransfer as a stock list item. withTransferStock stores the same object both
 * as the inherited product stock and as transferStock. Equality and hashing extend the parent's
 * result with that transfer.
 */
package com.nortatra.uwanjaniE.adapters.stock.models

import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.structures.ProductStockTransfer

open class StockTransferItem : StockViewItem() {

    var transferStock: ProductStockTransfer? = null
    var onTransferItemEditListener: OnTransferItemEditListener? = null

    //Set Item to be transferred
    fun withTransferStock(stock: ProductStockTransfer?): StockTransferItem {
        this.setProductStock(stock as ProductStock?)
        this.transferStock = stock
        return this
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StockTransferItem) return false
        // Items whose inherited fields differ are unequal even when they share the same transfer.
        if (!super.equals(other)) return false
        if (transferStock != other.transferStock) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (transferStock?.hashCode() ?: 0)
        return result
    }

    interface OnTransferItemEditListener {
        /**
         * The body is empty by default, so implementers override it only when they need edit
         * events.
         */
        fun onTransferAmountEdit(value: Int, item: StockTransferItem) {}
    }
}
