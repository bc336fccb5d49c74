/*
 * Fills a confirmation card for one product return: category, product text and SKU at the top, a
 * three-column grid of return types, and the total number of returns. The grid's layout manager
 * and margin decoration are attached once in the constructor. Every loadItem call wraps the return
 * types in fresh StockConfirmReturnItem objects and swaps in a new StockReturnItemAdapter.
 */
package com.nortatra.uwanjaniE.adapters.stock.holders

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianRecyclerHorizontalMargin
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R

open class HolderStockConfirmReturn(c: Context, v: View): RecyclerView.ViewHolder(v) {

    protected var mContext = c

    init {

        itemView.findViewById<RecyclerView>(R.id.rcl_EntStockConfirmReturnList).apply {

            // Setting the layout and decoration here rather than in loadItem keeps a recycled
            // holder from adding one more decoration on each bind.
            layoutManager = GridLayoutManager(mContext, 3)

            addItemDecoration(
                    SabianRecyclerHorizontalMargin(
                            mContext.resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)
                    )
            )

        }

    }

    fun loadItem(item: StockConfirmReturn) {

        val productReturn = item.productReturn

        val product = productReturn?.product

        val sku = productReturn?.sku

        // The description is shown when IsStringEmpty says it has content; otherwise the product
        // name is used.
        val productTitle = when {
            !SabianUtilities.IsStringEmpty(product?.description) -> product?.description
            else -> product?.name
        }

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemTitle).text = product?.category?.name

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSubTitle).text = productTitle

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSkuTitle).text = sku?.name

        val items = arrayListOf<StockConfirmReturnItem>()

        productReturn?.returnTypes?.forEach {

            items.add(StockConfirmReturnItem().apply {

                returnType = it

            })

        }

        val adapter = StockReturnItemAdapter(items)

        itemView.findViewById<RecyclerView>(R.id.rcl_EntStockConfirmReturnList).adapter = adapter

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockConfirmReturnTotal).apply {

            // A missing return or total sets the text to null rather than to a number.
            text = productReturn?.totalReturns?.toString()

        }

    }

}
