/*
 * A RecyclerView adapter over a mixed list holding DashboardItem and DashboardGroupItem objects.
 * getItemViewType turns each element's runtime type into one of two codes. onCreateViewHolder
 * inflates the layout and holder for that code. onBindViewHolder casts the holder and the element
 * at that position to the matching pair. Group holders build their own nested DashboardAdapter, so
 * this one class renders both the outer list and each group's inner grid. contents is public and
 * is read afresh on every call.
 */
package com.nortatra.uwanjani.adapters.dashboard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.dashboard.holders.HolderDashboardGroupItem
import com.nortatra.uwanjani.adapters.dashboard.holders.HolderDashboardItem
import com.nortatra.uwanjani.adapters.dashboard.models.DashboardGroupItem
import com.nortatra.uwanjani.adapters.dashboard.models.DashboardItem

class DashboardAdapter(content: ArrayList<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var contents: ArrayList<Any> = content

    /**
     * These codes tie getItemViewType to onCreateViewHolder and onBindViewHolder, so all three
     * must agree.
     */
    companion object {
        const val ITEM_DASHBOARD_ITEM = 100
        const val ITEM_DASHBOARD_GROUP_ITEM = 101
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view: View? = null
        var holder: RecyclerView.ViewHolder? = null

        when (viewType){
            ITEM_DASHBOARD_ITEM -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.holder_dashboard_item, parent, false)
                holder = HolderDashboardItem(view, parent.context)
            }

            ITEM_DASHBOARD_GROUP_ITEM -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.holder_dashboard_group_item, parent, false)
                holder = HolderDashboardGroupItem(parent.context, view)
            }
        }

        // A holder exists only for the two codes above; for any other viewType it stays null and
        // the non-null assertion throws NullPointerException.
        return holder!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder.itemViewType) {
            // The cast holds because RecyclerView made this holder from the code that
            // getItemViewType returned for the same element.
            ITEM_DASHBOARD_ITEM -> bindDashboardItem(holder as HolderDashboardItem, position)
            ITEM_DASHBOARD_GROUP_ITEM -> bindDashboardGroupItem(holder as HolderDashboardGroupItem, position)
        }
    }

    private fun bindDashboardItem(holder: HolderDashboardItem, position: Int) {
        holder.bind(contents[position] as DashboardItem)
    }

    private fun bindDashboardGroupItem(holder: HolderDashboardGroupItem, position: Int) {
        holder.bind(contents[position] as DashboardGroupItem)
    }

    override fun getItemViewType(position: Int): Int {
        val content = contents[position]
        return when(content) {
            is DashboardItem -> {
                return ITEM_DASHBOARD_ITEM
            }

            is DashboardGroupItem -> {
                return ITEM_DASHBOARD_GROUP_ITEM
            }

            else -> super.getItemViewType(position)
        }
    }

    override fun getItemCount(): Int {
        return contents.size
    }
}
