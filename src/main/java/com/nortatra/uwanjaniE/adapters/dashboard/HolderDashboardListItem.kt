/*
 * Fills a dashboard row view from a DashboardListItem. bindItem writes the two texts, tints and
 * sets the vector icon, and then attaches or removes the row's click handler.
 */
package com.nortatra.uwanjaniE.adapters.dashboard

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R

class HolderDashboardListItem(c : Context, v : View) : RecyclerView.ViewHolder(v) {

    fun bindItem(item: DashboardListItem) {

        this.itemView.findViewById<SabianCondensedText>(R.id.sct_HolderDashboardListItemTitle).text = item.title
        this.itemView.findViewById<SabianCondensedText>(R.id.sct_HolderDashboardListItemSubTitle).text = item.subTitle

        val img = this.itemView.findViewById<ImageView>(R.id.img_HolderDashboardListItemIcon)
        val drawable = VectorDrawableCompat.create(img.context.resources, item.icon, null)
        // The tint goes on the ImageView as a color filter, so it applies to the drawable set just
        // after.
        img.setColorFilter(ContextCompat.getColor(img.context, item.iconColor))

        img.setImageDrawable(drawable)


        // Copied into a local so the null check still holds inside the lambda, which captures this
        // value rather than reading the property again.
        val onClickItemAction = item.onClickItemAction
        if (onClickItemAction != null) {

            this.itemView.findViewById<RelativeLayout>(R.id.rll_HolderReportListItemContainer)
                .setOnClickListener {
                    onClickItemAction.invoke(item)
                }
        } else {
            // Holders are reused, so a listener left from an earlier item must be cleared when
            // this item has none.
            this.itemView.findViewById<RelativeLayout>(R.id.rll_HolderReportListItemContainer)
                .setOnClickListener(null)
        }
    }

}
