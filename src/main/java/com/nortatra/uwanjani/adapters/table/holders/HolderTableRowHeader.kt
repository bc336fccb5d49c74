/*
 * Shows a row header's text and sets the header layout's clickability from the model. With a
 * listener, taps call it with the header item. With none, the run branch clears the handler and
 * disables clicks, so a reused holder drops the last row's handler.
 */
package com.nortatra.uwanjani.adapters.table.holders

import android.view.View
import android.widget.RelativeLayout
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder
import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.table.models.TableRowHeader

class HolderTableRowHeader(v: View) : AbstractViewHolder(v) {
    fun loadItem(item: TableRowHeader) {
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderRowHeaderItemText).text = item.text
        item.onClickListener?.let { listener ->
            itemView.findViewById<RelativeLayout>(R.id.ll_HolderRowHeaderItem).isClickable = true
            itemView.findViewById<RelativeLayout>(R.id.ll_HolderRowHeaderItem).setOnClickListener {
                listener.onClick(item)
            }
        } ?: itemView.findViewById<RelativeLayout>(R.id.ll_HolderRowHeaderItem).run {
            setOnClickListener(null)
            isClickable = false
        }
    }
}
