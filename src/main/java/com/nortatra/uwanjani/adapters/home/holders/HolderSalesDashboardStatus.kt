/*
 * Shows a DashboardStatus in a row: three texts for its title, route title and route name, plus a
 * route icon drawn in white. The tint is set once in init, so each later bind only swaps the
 * drawable and the tint stays in place.
 */
package com.nortatra.uwanjani.adapters.home.holders

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.home.models.DashboardStatus

class HolderSalesDashboardStatus(view: View) : RecyclerView.ViewHolder(view) {

    init {
        itemView.findViewById<ImageView>(R.id.img_HolderSalesCurrentStatusRouteIcon)
            .setColorFilter(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.uwanjani_white_color
                )
            )

    }

    fun bind(status: DashboardStatus) {
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderSalesCurrentStatusTitle)
            .setText(status.title)
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderSalesCurrentStatusRouteTitle)
            .setText(status.routeTitle)
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderSalesCurrentStatusRouteName)
            .setText(status.routeName)
        // routeIcon must be a vector drawable resource id. VectorDrawableCompat.create can return
        // null, and then the image is left with no drawable.
        itemView.findViewById<ImageView>(R.id.img_HolderSalesCurrentStatusRouteIcon)
            .setImageDrawable(
                VectorDrawableCompat.create(
                    itemView.context.resources,
                    status.routeIcon,
                    null
                )
            )
    }
}
