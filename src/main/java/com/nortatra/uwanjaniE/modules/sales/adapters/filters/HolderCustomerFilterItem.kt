/*
 * Shows one CustomerFilterItem as a RecyclerView row. The init block tints the row's icon with the
 * theme colour and sets the down-arrow vector once for each holder. bindItem is called on each
 * bind and sets the title and the container's click handler.
 */
package com.nortatra.uwanjaniE.modules.sales.adapters.filters

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.nortatra.uwanjani.R

class HolderCustomerFilterItem(v: View): RecyclerView.ViewHolder(v)
{
    init
    {
        var context = itemView.context
        var color = ContextCompat.getColor(context, R.color.uwanjani_theme_color)
        var image = VectorDrawableCompat.create(context.resources, R.drawable.vc_keyboard_arrow_down_24dp, null)

        var imageView = itemView.findViewById<ImageView>(R.id.img_HolderSalesCustomerFilterItemIcon)
        imageView.setColorFilter(color)
        imageView.setImageDrawable(image)
    }

    fun bindItem(item: CustomerFilterItem)
    {
        itemView.findViewById<TextView>(R.id.txt_HolderSalesCustomerFilterItemTitle).text = item.title
        // With a listener, a click on the container calls it with the item and the container view.
        // Without one, the handler is set to null, so a recycled row never keeps the last item's
        // action.
        item.onOptionClickListener?.let { action ->
            itemView.findViewById<RelativeLayout>(R.id.ll_HolderSalesCustomerFilterItemContainer).setOnClickListener { action(item, itemView.findViewById<RelativeLayout>(R.id.ll_HolderSalesCustomerFilterItemContainer)) }
        } ?: itemView.findViewById<RelativeLayout>(R.id.ll_HolderSalesCustomerFilterItemContainer).setOnClickListener(null)
    }
}
