/*
 * RecyclerView adapter for a mixed list that holds two kinds of history model. getItemViewType
 * maps each item's runtime class to one of two type constants. onCreateViewHolder uses that
 * constant to inflate the matching layout and holder, and onBindViewHolder casts the holder and
 * the item back to hand the item over. The caller's list is stored as given, not copied, so the
 * adapter reads whatever that list holds at bind time.
 */
package com.nortatra.uwanjani.adapters.admin

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.admin.holders.HolderHomeHistoryItem
import com.nortatra.uwanjani.adapters.admin.holders.HolderHomeHistorySubItem
import com.nortatra.uwanjani.adapters.admin.models.HomeHistoryItem
import com.nortatra.uwanjani.adapters.history.models.HistoryItem

import java.util.ArrayList

class AdminItemsAdapter(items: ArrayList<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	companion object {
		/**
		 * View type constants shared by getItemViewType, onCreateViewHolder and onBindViewHolder,
		 * so all three must agree on them.
		 */
		const val HISTORY_ITEM = 101
		const val HISTORY_SUB_ITEM = 102
	}

	private val mItems = items

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val inflater = LayoutInflater.from(parent.context)
		// Stays null when viewType matches neither constant, so every item must be a
		// HomeHistoryItem or a HistoryItem for the !! below not to throw.
		var viewHolder: RecyclerView.ViewHolder? = null
		when (viewType) {
			HISTORY_ITEM -> {
				val view = inflater.inflate(R.layout.holder_home_history, parent, false)
				viewHolder = HolderHomeHistoryItem(parent.context, view)
			}
			HISTORY_SUB_ITEM -> {
				val view = inflater.inflate(R.layout.holder_home_history_item, parent, false)
				viewHolder = HolderHomeHistorySubItem(view, parent.context)
			}
		}

		return viewHolder!!
	}

	override fun getItemCount(): Int {
		return mItems.size
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		// Dispatches on the type the holder was created for, which matches the cast model because
		// both come from getItemViewType at the same position.
		when (holder.itemViewType) {
			HISTORY_ITEM -> {
				bindHistoryItem(holder as HolderHomeHistoryItem, position)
			}
			HISTORY_SUB_ITEM -> {
				bindHistorySubItem(holder as HolderHomeHistorySubItem, position)
			}
		}
	}

	private fun bindHistoryItem(holder: HolderHomeHistoryItem, position: Int) {
		holder.bind(mItems[position] as HomeHistoryItem)
	}

	private fun bindHistorySubItem(holder: HolderHomeHistorySubItem, position: Int) {
		holder.bindHistoryItem(mItems[position] as HistoryItem)
	}

	override fun getItemViewType(position: Int): Int {
		// Chosen by runtime class: a HomeHistoryItem gives 101 and a HistoryItem gives 102; any
		// other object falls back to the superclass's value.
		return when (mItems[position]) {
			is HomeHistoryItem -> HISTORY_ITEM
			is HistoryItem -> HISTORY_SUB_ITEM
			else -> super.getItemViewType(position)
		}
	}
}
