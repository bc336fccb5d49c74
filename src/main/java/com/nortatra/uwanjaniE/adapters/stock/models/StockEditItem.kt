/*
 * Extends StockItem with batch number, expiry date, multi-select state and callbacks for edit,
 * remove and select, each set through a setter that returns the item for chaining. setProductStock
 * copies batch and expiry from the stock and fills issuingStock from currentStock, or from
 * packageUnits when issueAsUnits is true, so issueAsUnits must be set before the stock.
 */
package com.nortatra.uwanjaniE.adapters.stock.models

import com.nortatra.uwanjaniE.structures.ProductStock

open class StockEditItem: StockItem() {

    var batchNumber:String?=null
    var expiryDate:String?=null

    var onItemEditClick:((StockEditItem) -> Unit)?=null
    var onItemEdited:((StockEditItem) -> Unit)?=null
    var onItemRemove:((StockEditItem) -> Unit)?=null
    var onItemSelected:((StockEditItem,Boolean) -> Unit)?=null
    var onStockListIssueItemEditListener: OnListIssueItemEditListener?=null

    var isMultiSelected:Boolean=false
    var issueAsUnits:Boolean=false

    fun setOnItemEditClick(action:((StockEditItem) -> Unit)?):StockEditItem {
        onItemEditClick = action
        return this
    }

    fun setOnItemEdited(action: ((StockEditItem) -> Unit)?): StockEditItem {
        onItemEdited = action
        return this
    }

    fun setOnItemRemoved(action:((StockEditItem) -> Unit)?):StockEditItem {
        onItemRemove = action
        return this
    }

    fun setOnItemSelected(action:((StockEditItem,Boolean) -> Unit)?):StockEditItem {
        onItemSelected = action
        return this
    }

    fun setIsMultiSelected(isSelected:Boolean):StockEditItem {
        isMultiSelected = isSelected
        // Multi-select also sets the base isChecked flag, keeping both flags equal.
        isChecked = isSelected
        return this
    }

    override fun setProductStock(stock: ProductStock?): StockItem {
        super.setProductStock(stock)
        // issueAsUnits is read only here, so changing it later does not refresh issuingStock until
        // the stock is set again.
        this.setIssuingStock(if (!issueAsUnits)stock?.currentStock else stock?.packageUnits)
        batchNumber=stock?.batchNumber
        expiryDate=stock?.expiryDate
        return this
    }

    /**
     * Every method has an empty default body, so implementers override only the edits they handle.
     */
    interface OnListIssueItemEditListener {
        fun onListIssuingItemsEdit(value:Int, item:StockEditItem){}
        fun onListBatchNumberEdit(value:String, item:StockEditItem){}
        fun onListExpiryDateEdit(value: String,item:StockEditItem) {}
    }
}
