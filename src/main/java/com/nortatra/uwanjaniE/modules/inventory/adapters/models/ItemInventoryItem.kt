/*
 * Base inventory row built around a ProductInventoryStock. Both setStock and the productStock
 * setter keep stock in step with the inherited product stock. Equality and hashing depend only on
 * stock.
 */
package com.nortatra.uwanjaniE.modules.inventory.adapters.models

import com.nortatra.uwanjaniE.adapters.stock.models.StockItem
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCondition
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock

import java.util.ArrayList

open class ItemInventoryItem : StockItem() {

    open var conditionOptions: ArrayList<ProductInventoryCondition> = arrayListOf()

    override var productStock: ProductStock? = null
        set(value) {
            // Only a ProductInventoryStock value updates stock; other ProductStock types leave it
            // unchanged.
            if (value is ProductInventoryStock) stock = value
            field = value
        }

    var isSelected: Boolean = false
        set(value){
            // Passes the new state to the inherited setIsChecked before storing it.
            setIsChecked(value)
            field = value
        }

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, and equals
     * and hashCode both read it.
     */
    open lateinit var stock: ProductInventoryStock

    open fun setStock(stock: ProductInventoryStock): ItemInventoryItem {
        super.setProductStock(stock)
        this.stock = stock
        return this
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Any ItemInventoryItem subclass qualifies, so an issue row and a stock row with equal
        // stock compare equal.
        if (other !is ItemInventoryItem) return false

        if (stock != other.stock) return false

        return true
    }

    override fun hashCode(): Int {
        return stock.hashCode()
    }
}
