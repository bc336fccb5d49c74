/*
 * Extends the confirm-return row with a sales summary for one StockSalesConfirmReturn: issued and
 * sold counts, unit price, totals before and after VAT, and the VAT rate. Each price is followed
 * by the SKU currency. The init block sets up the nested list once per holder. loadItem runs the
 * parent binding before filling the sales labels.
 */
package com.nortatra.uwanjaniE.adapters.stock.holders

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianRecyclerHorizontalMargin
import com.dorbevan.extensions.toPricePlainString
import com.nortatra.uwanjani.R

class HolderStockSalesConfirmReturn(c: Context, v: View) : HolderStockConfirmReturn(c, v) {

    init {
        itemView.apply {
            findViewById<RecyclerView>(R.id.rcl_EntStockConfirmReturnList).run {
                // Three columns with a horizontal margin between cells, taken from the
                // ent_stock_item_margin dimension.
                layoutManager = GridLayoutManager(mContext, 3)
                addItemDecoration(SabianRecyclerHorizontalMargin(mContext.resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)))
            }
        }
    }

    fun loadItem(item: StockSalesConfirmReturn) {
        super.loadItem(item)
        // productReturn and its sku must be non-null, because the !! throws on null.
        val productReturn = item.productReturn!!
        with(productReturn) {
            val sku = sku!!
            itemView.apply {
                findViewById<SabianCondensedText>(R.id.sct_EntStockItemTotalIssuedItems).text = "Issued Items : ${productReturn.issuedItems}"
                findViewById<SabianCondensedText>(R.id.sct_EntStockConfirmReturnTotalSalesItems).text = "${productReturn.totalSoldItems}"
                findViewById<SabianCondensedText>(R.id.sct_EntStockConfirmReturnTotalSalesPrice).text = "${sku.price.toPricePlainString()} ${sku.currency}"
                // When the SKU price includes tax, totalSoldPrice is the gross figure, so it goes
                // on the after-VAT line and beforeVat goes on the total line. Otherwise
                // totalSoldPrice is the net total and afterVat is shown on the after-VAT line.
                if(sku.taxInclusive){
                    findViewById<SabianCondensedText>(R.id.sct_EntStockConfirmReturnTotalSales).text = "${productReturn.beforeVat.toPricePlainString()} ${sku.currency}"
                }else{
                    findViewById<SabianCondensedText>(R.id.sct_EntStockConfirmReturnTotalSales).text = "${productReturn.totalSoldPrice.toPricePlainString()} ${sku.currency}"
                }
                findViewById<SabianCondensedText>(R.id.sct_EntStockConfirmReturnTotalSalesVAT).text = "${productReturn.vat}%"

                if(sku.taxInclusive){
                    findViewById<SabianCondensedText>(R.id.sct_EntStockConfirmReturnTotalSalesVATAfter).text = "${productReturn.totalSoldPrice.toPricePlainString()} ${sku.currency}"
                }else{
                    findViewById<SabianCondensedText>(R.id.sct_EntStockConfirmReturnTotalSalesVATAfter).text = "${productReturn.afterVat.toPricePlainString()} ${sku.currency}"
                }
            }
        }
    }
}
