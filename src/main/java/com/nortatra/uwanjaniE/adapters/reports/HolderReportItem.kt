/*
 * Binds a ReportItem's title and subtitle into a recycled row and wires the row container's tap to
 * the item's listener, which gets the item back.
 */
package com.nortatra.uwanjaniE.adapters.reports

import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R

class HolderReportItem(v:View):RecyclerView.ViewHolder(v)
{
    fun bindItem(item:ReportItem)
    {
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderReportItemTitle).text = item.title
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderReportItemSubTitle).text = item.subTitle

        // The click is set or cleared on every bind, so a reused row never keeps a previous item's
        // listener.
        item.onClickListener?.let { act ->
            itemView.findViewById<RelativeLayout>(R.id.rll_HolderReportItemContainer).setOnClickListener{
                act.invoke(item)
            }
        } ?: itemView.findViewById<RelativeLayout>(R.id.rll_HolderReportItemContainer).setOnClickListener(null)
    }
}
