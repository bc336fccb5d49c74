/*
 * Base model for a stock list row: holds a ProductStock, an issuing quantity, checkbox and
 * edit-text titles, selection flags, display-mode flags and a list of action buttons. Setters
 * return the item so calls can be chained, and subclasses override setProductStock to derive
 * further fields from the stock. Equality and hashing follow productStock only.
 */
package com.nortatra.uwanjaniE.adapters.stock.models

import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.structures.ProductStock

open class StockItem {

    open var productStock:ProductStock?=null
    var issuingStock:Int?=null


    var onItemChecked:((StockItem) -> Unit)?=null
    var onItemEditItem:((StockItem) -> Unit)?=null

    var isChecked:Boolean?=false
    var isSelectable:Boolean?=false
    var checkBoxTitle:String?=null
    var ediTextTitle: String?=null
    /**
     * Filled through addAction, in call order.
     */
    var actions: ArrayList<StockActionItem> = arrayListOf()
    var actionIcon:Int?=null

    var displayAsUnits:Boolean = true
    var displayAsItems:Boolean = false
    var displayAsUnitsAndItems:Boolean = false

    open fun setCheckboxTitle(text: String?): StockItem {
        checkBoxTitle = text
        return this
    }

    open fun setEditTextTitle(text:String):StockItem {
        ediTextTitle = text
        return this
    }

    open fun setProductStock(stock:ProductStock?):StockItem {
        productStock = stock
        return this
    }

    open fun setIssuingStock(stock:Int?):StockItem {
        issuingStock = stock
        return this
    }

    open fun setIsChecked(isChecked:Boolean):StockItem {
        this.isChecked = isChecked
        return this
    }

    fun setOnItemChecked(action: ((StockItem) -> Unit)?): StockItem {
        onItemChecked = action
        return this
    }

    open fun setIsSelectable(isSelectable:Boolean):StockItem {
        this.isSelectable = isSelectable
        return this
    }

    fun addAction(actionText: String?, action:((StockItem) -> Unit)?,
                       icon:Int = R.drawable.vc_add_shopping_cart_24dp,
                       color:Int=R.color.uwanjani_theme_color):StockItem{
        // Wraps the callback so it receives this StockItem rather than the action; a null text
        // becomes an empty title, and a null action still adds a button whose click does nothing.
        addAction(StockActionItem(actionText ?: "",icon){
            action?.invoke(this)
        }.setColor(color))
        return this
    }

    private fun addAction(action:StockActionItem){
        // ArrayList.add keeps duplicates, so calling addAction twice with the same text adds two
        // buttons.
        actions.add(action)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is StockItem){
            return false;
        }

        // Items whose productStock is null equal only themselves, while hashCode gives them all 0.
        if (productStock!=null && other.productStock!=null){
            return productStock == other.productStock
        }

        return false
    }

    override fun hashCode(): Int {
        return productStock?.hashCode() ?: 0;
    }
}
