/*
 * Shows one group as a title above a nested vertical list. The init block sets up the nested
 * list's layout manager and decorations once per holder. loadItem runs on every bind and gives the
 * list a fresh MainContentAdapter over a copy of the group's items.
 */
package com.nortatra.uwanjaniE.adapters.groups

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.adapters.MainContentAdapter

class HolderGroupItem(c: Context, v: View) : RecyclerView.ViewHolder(v) {

    private val context: Context = c
    private var recyclerViewAdapter: MainContentAdapter? = null

    fun loadItem(item: GroupItem) {

        // The !! throws if the group's title is null.
        this.itemView.findViewById<SabianCondensedText>(R.id.sct_HolderGroupItemTitle).text =
            item.title!!

        // Because of this copy, later changes to the group's own list do not reach the list handed
        // to the adapter.
        val list: ArrayList<Any> = ArrayList()

        for(i in item.items){
            list.add(i)
        }

        recyclerViewAdapter = MainContentAdapter(list)
        this.itemView.findViewById<RecyclerView>(R.id.rcl_HolderGroupItemList).adapter =
            recyclerViewAdapter


    }

    /**
     * Decorations are added here rather than in loadItem because each addItemDecoration call
     * stacks another one, so adding them on every bind would repeat the margins and dividers.
     */
    init {

        this.itemView.findViewById<RecyclerView>(R.id.rcl_HolderGroupItemList).layoutManager =
            LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
        val itemDecoder = SabianRecyclerMarginTopDecorator(
            this.context.resources.getDimensionPixelSize(R.dimen.message_margin_size)
        )
        this.itemView.findViewById<RecyclerView>(R.id.rcl_HolderGroupItemList)
            .addItemDecoration(itemDecoder)

        val dividerItemDecoration =
            DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(
            this.context.resources.getDrawable(R.drawable.drawer_list_divider)
        )
        this.itemView.findViewById<RecyclerView>(R.id.rcl_HolderGroupItemList).addItemDecoration(
            dividerItemDecoration
        )

    }

}
