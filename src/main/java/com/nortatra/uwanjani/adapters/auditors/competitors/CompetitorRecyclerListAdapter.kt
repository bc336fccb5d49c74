/*
 * Shows SabianProductCompetitor rows through ListAdapter, so callers hand in whole lists with
 * submitList and the DIFF callback below works out which rows to add, move or rebind. Each row is
 * inflated from holder_competitor_select and filled by its holder's bind with the item and its
 * position.
 */
package com.nortatra.uwanjani.adapters.auditors.competitors

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.auditors.competitors.holders.HolderCompetitorItem
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitor

/**
 * Competitor rows with a title and a check box, one HolderCompetitorItem each.
 */
class CompetitorRecyclerListAdapter :
    ListAdapter<SabianProductCompetitor, HolderCompetitorItem>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolderCompetitorItem {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.holder_competitor_select, parent, false)
        return HolderCompetitorItem(view)
    }

    override fun onBindViewHolder(holder: HolderCompetitorItem, position: Int) {
        holder.bind(getItem(position), position)
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<SabianProductCompetitor>() {
            // Row identity needs both the ID and the name to match, so renaming a competitor
            // counts as removing one row and inserting another rather than changing it in place.
            override fun areItemsTheSame(oldItem: SabianProductCompetitor, newItem: SabianProductCompetitor) =
                oldItem.ID == newItem.ID && oldItem.name == newItem.name

            // A true result skips the rebind; only a change to the name or the selection refreshes
            // a row that stays.
            override fun areContentsTheSame(oldItem: SabianProductCompetitor, newItem: SabianProductCompetitor) =
                oldItem.name == newItem.name && oldItem.isSelected == newItem.isSelected
        }
    }
}
