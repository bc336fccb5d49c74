/*
 * Shows a text cell's string and makes its layout clickable only when the item has a listener,
 * which is called with the item as a TableRow.
 */
package com.nortatra.uwanjani.adapters.table.holders

import android.view.View
import android.widget.RelativeLayout
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder
import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.table.models.TableRow
import com.nortatra.uwanjani.adapters.table.models.TableRowText

class HolderTableRowText(v: View) : AbstractViewHolder(v) {
    fun loadItem(item: TableRowText) {
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderRowTextItemText).text = item.text
        // Cleared on every bind so a recycled holder does not keep the earlier cell's handler when
        // the new item has none.
        itemView.findViewById<RelativeLayout>(R.id.ll_HolderRowTextItem).setOnClickListener(null)
        itemView.findViewById<RelativeLayout>(R.id.ll_HolderRowTextItem).isClickable = false
        item.onClickListener?.let { listener ->
            itemView.findViewById<RelativeLayout>(R.id.ll_HolderRowTextItem).isClickable = true
            itemView.findViewById<RelativeLayout>(R.id.ll_HolderRowTextItem).setOnClickListener {
                listener.onClick(item as TableRow)
            }
        }
    }
}
