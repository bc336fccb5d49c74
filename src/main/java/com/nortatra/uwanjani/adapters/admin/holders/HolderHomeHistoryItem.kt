/*
 * Shows one titled section of the admin home history as a two-column grid of items. The
 * constructor sets the grid layout and its spacing once. Each time the row is shown, bind copies
 * the section's items into a fresh list and attaches a new AdminItemsAdapter over it.
 */
package com.nortatra.uwanjani.adapters.admin.holders

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.recyclerview.GridMarginDecorator
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.admin.AdminItemsAdapter
import com.nortatra.uwanjani.adapters.admin.models.HomeHistoryItem

class HolderHomeHistoryItem(context: Context, view: View): RecyclerView.ViewHolder(view) {

    private var context: Context? = null
    private var content: ArrayList<Any>? = null
    private var historyAdapter: AdminItemsAdapter? = null

    init {
        this.context = context

        val resources = context.resources

        // Layout manager and decoration are set in init because the holder is reused across binds;
        // adding the decoration in bind would stack another margin on every rebind.
        itemView.findViewById<RecyclerView>(R.id.rcl_HolderHomeHistoryList).layoutManager = GridLayoutManager(context, 2)

        // The right margin comes from getDimensionPixelSize, which rounds, while the bottom comes
        // from getDimensionPixelOffset, which truncates, so equal dimension values can give pixel
        // counts that differ by one.
        val right = resources.getDimensionPixelSize(R.dimen.history_home_item_right_margin)
        val bottom = resources.getDimensionPixelOffset(R.dimen.history_home_item_bottom_margin)

        itemView.findViewById<RecyclerView>(R.id.rcl_HolderHomeHistoryList).addItemDecoration(
            GridMarginDecorator(-1, -1, right, bottom))
    }

    fun bind(item: HomeHistoryItem) {
        // A new list is built on every bind, so adding or removing entries in item.historyItems
        // later does not change what the inner adapter holds.
        content = ArrayList()

        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderHomeHistoryTitle).text = item.title
        content?.addAll(item.historyItems)

        historyAdapter = AdminItemsAdapter(content!!)
        itemView.findViewById<RecyclerView>(R.id.rcl_HolderHomeHistoryList).adapter = historyAdapter
    }
}
