/*
 * Shows one selectable competitor row: its name, a checkbox mirroring the competitor's selection
 * state, and a container click that reports the competitor and its position to the competitor's
 * own listener.
 */
package com.nortatra.uwanjani.adapters.auditors.competitors.holders

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitor

class HolderCompetitorItem(v: View) : RecyclerView.ViewHolder(v) {
    private val txtTitle: TextView = v.findViewById<TextView>(R.id.sct_HolderCompetitorSelect)
    private val cbCheck: CheckBox = v.findViewById<CheckBox>(R.id.cb_HolderCompetitorSelectCheck)
    private val container: ViewGroup = v.findViewById<ViewGroup>(R.id.ll_HolderCompetitorSelectContainer)

    fun bind(c: SabianProductCompetitor, i: Int){
        txtTitle.text = c.name

        val cSelectListener = c.onCompetitorSelectListener
        // The click handler is set or cleared on every bind, so a recycled row never keeps the
        // handler of the competitor it showed before.
        if (cSelectListener != null){
            container.setOnClickListener {
                // i is the position captured at bind time; it is not refreshed if the row moves
                // without being bound again.
                cSelectListener.onSelect(c, i)
            }
        } else {
            container.setOnClickListener(null)
        }

        // No check listener is attached here; the state comes only from c.isSelected and is
        // applied in a posted runnable after the current main-thread work.
        cbCheck.post {
            cbCheck.isChecked = c.isSelected
        }

    }
}
