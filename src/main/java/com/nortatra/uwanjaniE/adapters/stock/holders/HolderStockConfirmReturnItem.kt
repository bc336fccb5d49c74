/*
 * Binds one return-type cell of the confirmation grid, showing its title and its amount as text.
 * The amount is left blank when the cell has no return type.
 */
package com.nortatra.uwanjaniE.adapters.stock.holders

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R

class HolderStockConfirmReturnItem(c: Context, v: View): RecyclerView.ViewHolder(v) {

    fun loadItem(item: StockConfirmReturnItem) {

        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderStockConfirmReturnItemTitle).text = item.returnType?.title

        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderStockConfirmReturnItem).apply {

            val amount = if (item.returnType != null) item.returnType?.amount.toString() else ""

            text = amount

        }

    }

}
