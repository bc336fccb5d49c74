/*
 * Binds a stock history entry into a row inherited from HolderStockItem. The entry's product stock
 * supplies the category title, the description (or name) with the SKU name, the current and
 * package unit counts with the packaging, and the entry date.
 */
package com.nortatra.uwanjaniE.adapters.stock.holders

import android.content.Context
import android.view.View
import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.adapters.stock.models.StockHistoryItem
import com.nortatra.uwanjaniE.adapters.stock.models.StockItem

public class HolderStockHistoryItem(c: Context, v: View) : HolderStockItem(c, v) {

    override fun loadStockItem(item: StockItem) {

        // The cast throws ClassCastException unless the adapter passes a StockHistoryItem to this
        // holder.
        val sItem = item as StockHistoryItem

        val stockItem = sItem.productStock
        val product = stockItem?.product
        val sku = stockItem?.sku
        val packagingName = sku?.packaging

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemTitle)
                .text = product?.category?.name ?: ""

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSubTitle)
                .text = "${product?.description ?: product?.name} ${sku?.name}"

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemViewCurrentUnitsValue)
                .text = "${stockItem?.currentStockUnits} items (${stockItem?.packageUnits} $packagingName)"

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemDate)
                .text = "${sItem.date}"
    }
}
