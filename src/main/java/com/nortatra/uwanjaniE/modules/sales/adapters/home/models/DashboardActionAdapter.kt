/*
 * Adapts a list of DashboardAction objects to rows inflated from
 * ent_holder_sales_dashboard_action, each bound through HolderDashboardAction.
 */
package com.nortatra.uwanjaniE.modules.sales.adapters.home.models

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.modules.sales.adapters.home.holders.HolderDashboardAction

class DashboardActionAdapter(var content : ArrayList<DashboardAction>) : RecyclerView.Adapter<HolderDashboardAction>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolderDashboardAction {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.ent_holder_sales_dashboard_action,
            parent,
            false)
        return HolderDashboardAction(parent.context,view)
    }

    /**
     * Reads the current size of content, so the adapter has to be notified after content is
     * replaced or changed for the rows to match.
     */
    override fun getItemCount() = content.size

    override fun onBindViewHolder(holder: HolderDashboardAction, position: Int) {
        val action = content[position]
        holder.loadDashboardAction(action)
    }
}
