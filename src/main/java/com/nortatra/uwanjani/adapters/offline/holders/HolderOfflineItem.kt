/*
 * Fills one offline row from an OfflineItem. The text and counter go into their views, and the
 * icon resource is built as a vector drawable tinted with the drawer text color. The item's
 * offlineType supplies the circle fill color and the counter text color. Views are looked up on
 * every bind rather than kept in fields.
 */
package com.nortatra.uwanjani.adapters.offline.holders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.circles.SabianCircleContainer
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.offline.models.OfflineItem

class HolderOfflineItem(
    private var context: Context,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    fun bindItem(item: OfflineItem) {
        itemView.findViewById<SabianCondensedText>(R.id.txt_OfflineItemText).text = item.text
        // The template turns the counter into a string, so it is shown as a number and is not
        // taken as a string resource id by setText.
        itemView.findViewById<TextView>(R.id.txt_OfflineItemCounter).text = "${item.counter}"

        val vectorDrawable = VectorDrawableCompat.create(context.resources, item.icon, null)
        itemView.findViewById<ImageView>(R.id.img_OfflineItemIcon).setImageDrawable(vectorDrawable)
        itemView.findViewById<ImageView>(R.id.img_OfflineItemIcon).setColorFilter(
            ContextCompat.getColor(context, R.color.uwanjani_drawer_text_color)
        )

        itemView.findViewById<SabianCircleContainer>(R.id.scc_OfflineItemCounter).setFillColor(context.resources.getColor(item.offlineType.bgColor))
        itemView.findViewById<TextView>(R.id.txt_OfflineItemCounter).setTextColor(context.resources.getColor(item.offlineType.textColor))
    }
}
