/*
 * Shows a SalesDashboardGroupItem's items as a nested two-column grid. Each bind gives the inner
 * RecyclerView a fresh SalesContentAdapter.
 */
package com.nortatra.uwanjaniE.modules.sales.adapters.home.holders

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.modules.sales.adapters.SalesContentAdapter
import com.nortatra.uwanjaniE.modules.sales.adapters.home.models.SalesDashboardGroupItem

class HolderSalesDashboardGroupItem(view : View) : RecyclerView.ViewHolder(view) {
    init {
        // The layout manager is set once per holder, and only the adapter changes on bind.
        itemView.findViewById<RecyclerView>(R.id.rcl_HolderDashboardGroupList).layoutManager = GridLayoutManager(itemView.context,2)
    }
    fun bind(group : SalesDashboardGroupItem){
        // Items are copied into a new ArrayList<Any>, so the nested adapter does not share the
        // group's list.
        val adapter = SalesContentAdapter(arrayListOf<Any>().apply { addAll(group.items) })
        itemView.findViewById<RecyclerView>(R.id.rcl_HolderDashboardGroupList).adapter = adapter
    }
}
