/*
 * Extends StockItem for returns: assigning productStock also fills productStockReturn when the
 * value is a ProductStockReturn, and return types, equality and hashing all use that typed
 * reference. Edits are reported through OnReturnItemsEditListener.
 */
package com.nortatra.uwanjaniE.adapters.stock.models

import com.nortatra.uwanjaniE.structures.ProductReturnType
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.structures.ProductStockReturn

open class StockReturnItem: StockItem() {
    var onReturnItemsEditListener: OnReturnItemsEditListener?=null
    var totalReturns:Int = 0

    // Also keeps the typed return stock reference in sync
    override var productStock: ProductStock?=null
    set(value){
        // A null or non-return value clears productStockReturn.
        if (value is ProductStockReturn){
            productStockReturn = value
        } else {
            productStockReturn = null
        }
        field=value
    }

    /**
     * Assigning this directly does not change productStock, so the two can then differ.
     */
    var productStockReturn: ProductStockReturn?=null

    fun getReturnTypes():ArrayList<ProductReturnType>{
        // Throws NullPointerException when no return stock is set or its returnTypes is null.
        return productStockReturn?.returnTypes!!
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is StockReturnItem){
            return false;
        }

        // Unlike StockItem, two items with no return stock compare equal here, since null equals
        // null.
        return productStockReturn == other.productStockReturn
    }

    override fun hashCode(): Int {
        return productStockReturn?.hashCode() ?: 0;
    }

    interface OnReturnItemsEditListener{
        fun onSingleReturnTypeEdit(value:Int,type: ProductReturnType,item: StockReturnItem){}
        @Deprecated("Use [onSingleReturnTypeEdit] instead",ReplaceWith("onSingleReturnTypeEdit(value,ProductReturnType(),item)"))
        fun onTotalReturnsEdit(value: Int, item: StockReturnItem){}
    }

}
