/*
 * Binds a section header's title into an inflated row view for a RecyclerView list.
 */
package com.nortatra.uwanjaniE.adapters.section

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R

class HolderSectionHeaderItem(v: View): RecyclerView.ViewHolder(v) {

    /**
     * Renders the section header title on a multiview adapter
     */
    fun bind(item: SectionHeaderItem) {
        // Looks the title view up on each bind, so the row layout must contain this id.
        itemView
            .findViewById<SabianCondensedText>(R.id.sct_HolderSectionHeaderItemTitle)
            .text = item.title
    }
}
