/*
 * Stock row used when receiving stock, adding a confirmed count, a click callback and a listener
 * that receives the count entered for this item.
 */
package com.nortatra.uwanjaniE.modules.warehouse.adapters.stock

import com.nortatra.uwanjaniE.adapters.stock.models.StockItem

class StockReceiveItem : StockItem(){
    var confirmedStock : Int? = null
    var onItemEditClick : ((StockReceiveItem) -> Unit)? = null
    // listener
    var onListItemEditListener : OnListItemEditListener? = null

    interface OnListItemEditListener{
        fun onConfirmStockEdit(value : Int, item : StockReceiveItem)
    }


}
