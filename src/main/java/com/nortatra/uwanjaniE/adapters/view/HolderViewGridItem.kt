/*
 * Binds a ViewGridItem into a RecyclerView row by writing its title and subTitle into the row's
 * two condensed text views.
 */
package com.nortatra.uwanjaniE.adapters.view

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R

class HolderViewGridItem(v: View) : RecyclerView.ViewHolder(v) {

    fun bindItem(item: ViewGridItem) {
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntHolderViewGridItemTitle).text = item.title
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntHolderViewGridItemValue).text = item.subTitle
    }
}
