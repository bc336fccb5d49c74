/*
 * Overrides the stock item binding for the confirm-stock screen. It shows the category, the
 * product text with its SKU, the SKU name and the confirmed unit count.
 */
package com.nortatra.uwanjaniE.adapters.stock.holders

import android.content.Context
import android.view.View
import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.adapters.stock.models.StockItem

class HolderStockConfirmStock(c: Context, v: View): HolderStockItem(c, v) {

    override fun loadStockItem(item: StockItem) {

        val product = item.productStock?.product

        val sku = item.productStock?.sku

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemTitle).apply {

            text = product?.category?.name ?: ""

        }

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSubTitle).apply {

            // The elvis falls back to the name only when the description is null, so an empty
            // description still wins. For example, description "Maize Flour" and SKU "2kg" give
            // "Maize Flour 2kg".
            text = (product?.description ?: product?.name) + " " + sku?.name

        }

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSKU).apply {

            text = item.productStock?.sku?.name.toString()

        }

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemUnits).apply {

            text = item.productStock?.confirmedStock.toString()

        }

    }

}
