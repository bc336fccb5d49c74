/*
 * Shows a list of OfflineItem entries in a RecyclerView. Each row gets a new HolderOfflineItem
 * built on holder_offline_item, and binding hands the item at that position to the holder's
 * bindItem.
 */
package com.nortatra.uwanjani.adapters.offline

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.offline.holders.HolderOfflineItem
import com.nortatra.uwanjani.adapters.offline.models.OfflineItem

import java.util.ArrayList

class OfflineAdapter(var itemList: ArrayList<OfflineItem>) :
    RecyclerView.Adapter<HolderOfflineItem>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolderOfflineItem {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself, while the
        // parent still supplies the layout params.
        return HolderOfflineItem(
            parent.context,
            LayoutInflater.from(parent.context).inflate(R.layout.holder_offline_item, parent, false)
        )
    }

    override fun getItemCount() = itemList.size

    override fun onBindViewHolder(holder: HolderOfflineItem, position: Int) {
        itemList[position].let { holder.bindItem(it) }
    }
}
