/*
 * Binds one action row of a stock list. The row shows the item's title and a tinted vector icon,
 * and a tap on its container hands the same item back to its onClickAction. The holder keeps no
 * state of its own, so bind has to run for every item the adapter shows.
 */
package com.nortatra.uwanjaniE.adapters.stock.holders

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.adapters.stock.models.StockActionItem

class HolderStockActionItem(v: View): RecyclerView.ViewHolder(v) {

    fun bind(item: StockActionItem) {

        val context = itemView.context

        val container = itemView.findViewById<LinearLayout>(R.id.ll_EntStockItemActionContainer).apply {
            this.setOnClickListener {

                item.onClickAction?.invoke(item)

            }
        }

        val text = itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemActionText).apply {

            this.text = item.title

        }

        itemView.findViewById<ImageView>(R.id.img_EntStockItemActionIcon).also {

            // item.color is a color resource id resolved against the view's context, and item.icon
            // is a drawable resource id.
            it.setColorFilter(ContextCompat.getColor(context, item.color))

            it.setImageDrawable(VectorDrawableCompat.create(context.resources, item.icon, null))

        }

    }

}
