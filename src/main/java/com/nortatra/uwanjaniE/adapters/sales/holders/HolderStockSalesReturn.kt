/*
 * Fills a stock return row with the product's category, name and SKU. It then builds one
 * ReturnType entry view for each return type of the item and stacks them in the row's container,
 * forwarding amount edits to the item's listener.
 */
package com.nortatra.uwanjaniE.adapters.sales.holders

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.adapters.sales.models.StockSalesReturnItem
import com.nortatra.uwanjaniE.adapters.stock.holders.HolderStockReturnItem
import com.nortatra.uwanjaniE.adapters.stock.models.StockReturnItem
import com.nortatra.uwanjaniE.models.returns.ReturnType
import com.nortatra.uwanjaniE.structures.ProductStock

class HolderStockSalesReturn(c:Context,v:View):HolderStockReturnItem(c,v)
{
    fun loadItem(item: StockSalesReturnItem)
    {
        var stockReturn = item.productStockReturn
        var product = stockReturn?.product
        var sku = stockReturn?.sku
        // The description is preferred; the name is used when the description is empty.
        var productName = if(SabianUtilities.IsStringEmpty(product?.description)) product?.name else product?.description

        with(itemView)
        {
            findViewById<SabianCondensedText>(R.id.sct_EntStockItemTitle).text = "${product?.category?.name ?: ""}"
            findViewById<SabianCondensedText>(R.id.sct_EntStockItemSubTitle).text = "$productName"
            findViewById<SabianCondensedText>(R.id.sct_EntStockItemSKUTitle).text = "${sku?.name}"
            findViewById<LinearLayout>(R.id.ll_EntStockSalesReturnItemContainer).removeAllViews()
        }

        // Each ReturnType is tied to this item's stock record, so its amount edits refer to that
        // record.
        val ets = item.getReturnTypes().map {
            ReturnType(context,it).apply {
                productStock = item.productStockReturn as ProductStock
                // The listener gets the index reported by ReturnType, the return type this view
                // was made from, and the item.
                onAmountChanged = { i, _ ->
                    item.onReturnItemsEditListener?.onSingleReturnTypeEdit(i,it!!,item as StockReturnItem)
                }
            }
        }

        // Clearing before adding stops a recycled holder from keeping the previous item's rows.
        with(itemView.findViewById<LinearLayout>(R.id.ll_EntStockSalesReturnItemContainer))
        {
            removeAllViews()
            for (returnType in ets)
            {
                addView(returnType.view)
            }
        }

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockSalesReturnItemIssuedItems).text = "Current Stock : ${item.totalItems}"
    }
}
