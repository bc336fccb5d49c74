/*
 * Displays a column header's text. When the header model carries a click listener, the holder
 * makes the header layout clickable and forwards taps to that listener with the header item.
 * Without a listener it removes the layout's handler and disables clicking, so a recycled holder
 * never keeps the previous header's handler.
 */
package com.nortatra.uwanjani.adapters.table.holders

import android.view.View
import android.widget.RelativeLayout
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder
import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.table.models.TableColumnHeader

class HolderTableColumnHeader(v: View) : AbstractViewHolder(v) {
    fun loadItem(item: TableColumnHeader) {
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderColumnHeaderItemText).text = item.text
        item.onClickListener?.let {listener ->
            itemView.findViewById<RelativeLayout>(R.id.ll_HolderColumnHeaderItem).isClickable = true
            itemView.findViewById<RelativeLayout>(R.id.ll_HolderColumnHeaderItem).setOnClickListener {
                listener.onClick(item)
            }
        } ?: itemView.findViewById<RelativeLayout>(R.id.ll_HolderColumnHeaderItem).apply {
            setOnClickListener(null)
            isClickable = false
        }
    }
}
