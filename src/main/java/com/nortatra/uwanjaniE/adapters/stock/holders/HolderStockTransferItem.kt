/*
 * Adds an editable transfer-amount field to the stock view row, filled from the item's transfer
 * stock, with later edits reported to the item's onTransferItemEditListener.
 */
package com.nortatra.uwanjaniE.adapters.stock.holders

import android.content.Context
import android.view.View

import com.dorbevan.controls.SabianButtonText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.adapters.stock.models.StockItem
import com.nortatra.uwanjaniE.adapters.stock.models.StockTransferItem

open class HolderStockTransferItem(c: Context, v: View) : HolderStockViewItem(c, v) {

    override fun loadStockItem(item: StockItem) {
        super.loadStockItem(item)
        // Throws ClassCastException if the bound item is not a StockTransferItem.
        val newItem = item as StockTransferItem
        val stock = newItem.transferStock
        var lastEdit = 0
        itemView.apply {
            findViewById<SabianButtonText>(R.id.sbt_EntStockItemTransferAmount).apply {

                // The first change comes from the initial setText below and is not reported
                setOnTextChangeListener {
                    if (lastEdit > 0) {
                        newItem.onTransferItemEditListener?.onTransferAmountEdit(it.toIntOrNull() ?: 0, newItem)
                    }
                    lastEdit++
                }

                // An item without transfer stock or a total shows an empty field.
                setText(stock?.totalItems?.toString() ?: "")
            }
        }
    }
}
