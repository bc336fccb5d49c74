/*
 * A ViewHolder for one dashboard group: a title and a two-column grid of that group's items. The
 * init block sets the grid layout and margin decoration once per holder. Each bind copies the
 * group's items into a new list and attaches a new nested DashboardAdapter, which replaces
 * whatever an earlier bind left on a reused holder.
 */
package com.nortatra.uwanjani.adapters.dashboard.holders

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.recyclerview.GridMarginDecorator
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.dashboard.DashboardAdapter
import com.nortatra.uwanjani.adapters.dashboard.models.DashboardGroupItem

class HolderDashboardGroupItem(private var context: Context, view: View): RecyclerView.ViewHolder(view) {

    private var adapter: DashboardAdapter? = null
    private var content: ArrayList<Any>? = null

    init {
        val res = context.resources
        itemView.findViewById<RecyclerView>(R.id.rcl_HolderDashboardList).layoutManager = GridLayoutManager(context, 2)
        // getDimensionPixelSize rounds to at least one pixel, while getDimensionPixelOffset
        // truncates.
        val right = res.getDimensionPixelSize(R.dimen.history_home_item_right_margin)
        val bottom = res.getDimensionPixelOffset(R.dimen.history_home_item_bottom_margin)

        // This is added in init rather than in bind, so a reused holder does not pile up
        // decorations.
        itemView.findViewById<RecyclerView>(R.id.rcl_HolderDashboardList).addItemDecoration(GridMarginDecorator(-1, -1, right, bottom))
    }

    fun bind(item: DashboardGroupItem) {
        // A fresh copy keeps the nested adapter from sharing the list object held by the
        // DashboardGroupItem.
        content = ArrayList()
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderDashboardTitle).text = item.title
        content?.addAll(item.dashboardItems)

        adapter = DashboardAdapter(content!!)
        itemView.findViewById<RecyclerView>(R.id.rcl_HolderDashboardList).adapter = adapter
    }
}
