/*
 * Draws a table cell as a tinted vector icon, using the context passed in by the adapter to load
 * the drawable and resolve its colour resource. The click state is reset before each bind and only
 * re-enabled when the item supplies a listener, which then receives the icon item.
 */
package com.nortatra.uwanjani.adapters.table.holders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.table.models.TableRowIcon

class HolderTableRowIcon(v: View,
    private var context: Context
) : AbstractViewHolder(v) {

    fun loadItem(item: TableRowIcon) {
        val vector = VectorDrawableCompat.create(context.resources, item.vectorIcon, null)
        itemView.findViewById<ImageView>(R.id.img_HolderRowIconItemImage).setImageDrawable(vector)

        itemView.findViewById<ImageView>(R.id.img_HolderRowIconItemImage).setColorFilter(ContextCompat.getColor(context, item.vectorColor))

        // Reset first because the holder is recycled; otherwise a cell without a listener would
        // keep the previous item's handler.
        itemView.findViewById<RelativeLayout>(R.id.ll_HolderRowIconItem).setOnClickListener(null)
        itemView.findViewById<RelativeLayout>(R.id.ll_HolderRowIconItem).isClickable = false
        item.onClickListener?.let { listener ->
            itemView.findViewById<RelativeLayout>(R.id.ll_HolderRowIconItem).isClickable = true
            itemView.findViewById<RelativeLayout>(R.id.ll_HolderRowIconItem).setOnClickListener {
                listener.onClick(item)
            }
        }
    }
}
