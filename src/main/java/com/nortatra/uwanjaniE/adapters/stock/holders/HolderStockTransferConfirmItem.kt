/*
 * Reuses the transfer row for confirming a transfer. The init block hides the pre-orders and
 * max/min rows and retitles two labels once per holder, while binding stays with
 * HolderStockTransferItem.
 */
package com.nortatra.uwanjaniE.adapters.stock.holders

import android.content.Context
import android.view.View

import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R

class HolderStockTransferConfirmItem(c: Context, v: View) : HolderStockTransferItem(c, v) {


    init {

        itemView.apply {
            findViewById<SabianCondensedText>(R.id.sct_EntStockItemViewPreOrders).run {
                parent.run {
                    // The cast throws if the label's parent is not a View. Hiding the parent
                    // removes the whole row, not just the label.
                    this as View
                    visibility = View.GONE
                }
            }


            findViewById<SabianCondensedText>(R.id.sct_EntStockItemViewMaxMin).run {
                parent.run {
                    this as View
                    visibility = View.GONE
                }
            }

            findViewById<SabianCondensedText>(R.id.sct_EntStockItemTransferAmountTitle)
                    .setText("Confirm Transfer Items")

            findViewById<SabianCondensedText>(R.id.sct_EntStockItemViewCurrentUnits)
                    .setText("Transferred Items")

        }
    }
}
