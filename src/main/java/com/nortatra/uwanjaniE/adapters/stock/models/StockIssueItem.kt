/*
 * Extends StockEditItem for issuing stock: issuing counts and sale type are not stored on the item
 * but read and written through a ProductStockIssue, taken from setStockIssue or else from
 * productStock. setProductStock clears any earlier issue, so the new stock becomes the source, and
 * it throws unless that stock is a ProductStockIssue. issuingType chooses how
 * getIssuingReceivingItems combines units and items.
 */
package com.nortatra.uwanjaniE.adapters.stock.models

import com.nortatra.uwanjaniE.structures.ProductSaleType
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.structures.ProductStockIssue

class StockIssueItem: StockEditItem(){
    var onListIssueItemEditListener: OnListIssueItemEditListener?=null
    var saleTypes:ArrayList<ProductSaleType>? = arrayListOf()

    var barCode:String?=null

    var issuingType:String?=null
    private var issuingReceivingItems:Int = 0
    /**
     * The getter falls back to 1 when the issue's item count is null.
     */
    var issuingItems:Int
        get() = getStockIssue()?.issuingItems ?: 1
        set(value){
            getStockIssue()?.issuingItems = value
        }

    var issuingUnits:Int
        get() = getStockIssue()?.issuingUnits ?:1
        set(value){
            getStockIssue()?.issuingUnits = value
        }

    private var stockIssue: ProductStockIssue?=null

    final fun setIssuingReceivingItems(issuingReceivingItems:Int){
        this.issuingReceivingItems=issuingReceivingItems
    }

    /**
     * With issuingType "Units", issuingUnits 3 and issuingItems 4 give 12; any other type,
     * including null, returns issuingUnits alone, 3.
     */
    fun getIssuingReceivingItems() =
        if (issuingType == "Units")
            issuingUnits * issuingItems
        else
            issuingUnits

    fun setSaleType(value: ProductSaleType?) {
        getStockIssue()?.saleType=value
    }

    fun getSaleType() = getStockIssue()?.saleType

    fun setStockIssue(stockIssue: ProductStockIssue?) {
        this.stockIssue = stockIssue
    }

    /**
     * Returns the issue given to setStockIssue, else productStock. Throws when neither is set and
     * productStock is null or not a ProductStockIssue, and the issuing and sale-type accessors all
     * go through here.
     */
    fun getStockIssue():ProductStockIssue{
        return this.stockIssue ?: this.productStock as ProductStockIssue
    }

    /**
     * Shares its name with the inherited listener; inside this class the name refers to this
     * interface, so onListIssueItemEditListener has this type.
     */
    interface OnListIssueItemEditListener{
        fun onListIssuingUnitsEdit(value:Int,item:StockIssueItem){}
        fun onListIssuingItemsEdit(value:Int,item:StockIssueItem){}
        fun onListIssuingTypeEdit(type:String,item:StockIssueItem){}
        fun onListBarCodeEdit(value:String,item:StockIssueItem){}
        fun onListSaleTypeChange(value:ProductSaleType,item: StockIssueItem) {}
    }

    override fun setProductStock(stock: ProductStock?): StockItem {
        // Cleared first so getStockIssue falls back to the new stock instead of an earlier issue.
        this.stockIssue = null
        super.setProductStock(stock)
        // The cast throws for a null or non-issue stock; the assignment writes the stock's own
        // saleType back onto that same stock.
        this.setSaleType((stock as ProductStockIssue).saleType)
        return this
    }
}
