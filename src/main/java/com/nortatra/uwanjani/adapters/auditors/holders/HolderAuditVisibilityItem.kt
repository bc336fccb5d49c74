/*
 * Binds one visibility-audit row: a title, three spinners (availability, condition and placement)
 * built from the audit's option lists, and a multi-select checkbox. loadItem stores the item
 * first, and every init step reads it through item!!. Each spinner pre-selects the audit's stored
 * value. Later user choices go to the item's onAuditEditListener together with the item. An
 * availability of "No" hides the condition and placement inputs, both when the row is bound and
 * when the user picks it.
 */
package com.nortatra.uwanjani.adapters.auditors.holders

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.Spinner

import androidx.recyclerview.widget.RecyclerView

import com.gc.materialdesign.views.CheckBox
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.auditors.models.ItemVisibilityAudit
import com.nortatra.uwanjani.adapters.spinner.SpinnerItem
import com.nortatra.uwanjani.adapters.spinner.SpinnerItemsAdapter
import com.nortatra.uwanjani.controls.extensions.setOnItemSelectedListener

class HolderAuditVisibilityItem(c: Context, v: View) : RecyclerView.ViewHolder(v) {

    private var context: Context = c

    /**
     * Set by loadItem. The init methods and callbacks dereference it with !!, so they must not run
     * before the first bind.
     */
    var item: ItemVisibilityAudit? = null

    fun loadItem(itemVisibilityAudit: ItemVisibilityAudit) {
        item = itemVisibilityAudit

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemTitle).text = item!!.audit.material.name

        initAvailabilities()
        initConditions()
        initPlacement()
        initSelector()
    }

    private fun initAvailabilities() {
        var index = 0
        val ls = ArrayList<SpinnerItem>()
        val availabilities = item!!.audit.availabilities
        // Ids start at 1 because of ++index, while the callbacks read ls by 0-based position. For
        // example, three options get ids 1, 2 and 3 at positions 0, 1 and 2.
        availabilities.forEach { item ->
            ls.add(SpinnerItem(++index, item, item))
        }
        val adapter = SpinnerItemsAdapter(this.context, ls)
        val available = item!!.audit.available
        // Position is -1 when no value is stored, or when the stored value is not one of the
        // options, because indexOf returns -1 for a missing element.
        val position: Int = if (!SabianUtilities.IsStringEmpty(available))
            availabilities.indexOf(available!!)
        else
            -1

        val spinner = itemView.findViewById<Spinner>(R.id.spn_EntStockItemVisibilityAvailable)
        spinner.adapter = adapter
        spinner.setSelection(position)
        // Counts this spinner's callbacks. The first one is skipped so the selection made during
        // binding is not reported as an edit; only later selections reach the listener.
        var lastAvailableEdit = 0

        spinner.setOnItemSelectedListener { p, _ ->
            if(lastAvailableEdit>0) {
                val value = ls[p].value as String
                val controls: ArrayList<View> = arrayListOf(
                        itemView.findViewById<LinearLayout>(R.id.ll_EntStockItemVisibilityConditionContainer),
                        itemView.findViewById<LinearLayout>(R.id.ll_EntStockItemVisibilityPlacement))
                // Picking "No" hides the condition and placement inputs, and any other value shows
                // them again.
                hideOrShowVisibilityActions(value=="No")
                item!!.onAuditEditListener?.onAvailableEdit(value, item!!)
            }
            lastAvailableEdit++
        }

        // Applies the stored availability once when the item is bound. With none stored, the
        // inputs are shown.
        if (available != null) {
            hideOrShowVisibilityActions(available == "No")
        } else {
            hideOrShowVisibilityActions(false)
        }
    }

    /**
     * Hide or show visibility input elements
     */
    @Suppress("ControlBlocks")
    fun hideOrShowVisibilityActions(hide: Boolean) {
        val controls: ArrayList<View> = arrayListOf(
                itemView.findViewById<LinearLayout>(R.id.ll_EntStockItemVisibilityConditionContainer),
                itemView.findViewById<LinearLayout>(R.id.ll_EntStockItemVisibilityPlacement))

        // GONE removes the containers from layout instead of only making them invisible, so the
        // row shrinks.
        if (hide) {
            controls.forEach { c -> c.visibility = View.GONE }
        } else {
            controls.forEach { c -> c.visibility = View.VISIBLE }
        }
    }

    private fun initConditions() {
        var index = 0
        val ls = ArrayList<SpinnerItem>()
        val conditions = item!!.audit.conditions
        conditions.forEach { item ->
            ls.add(SpinnerItem(++index, item, item))
        }
        val adapter = SpinnerItemsAdapter(this.context, ls)
        val condition = item!!.audit.condition
        val position: Int = if (!SabianUtilities.IsStringEmpty(condition))
            conditions.indexOf(condition!!)
        else
            -1

        val spinner = itemView.findViewById<Spinner>(R.id.spn_EntStockItemVisibilityCondition)
        spinner.adapter = adapter
        spinner.setSelection(position)
        // Works like the availability counter: the first callback is ignored, and each later one
        // forwards the chosen condition string with the item.
        var lastEdit = 0

        spinner.setOnItemSelectedListener { p, _ ->
            if(lastEdit>0) {
                val value = ls[p].value as String
                item!!.onAuditEditListener?.onConditionEdit(value, item!!)
            }
            lastEdit++
        }
    }

    private fun initPlacement() {
        var index = 0
        val ls = ArrayList<SpinnerItem>()
        val placements = item!!.audit.placements
        placements.forEach { item ->
            ls.add(SpinnerItem(++index, item, item))
        }
        val adapter = SpinnerItemsAdapter(this.context, ls)
        val placement = item!!.audit.placement
        val position: Int = if (!SabianUtilities.IsStringEmpty(placement))
            placements.indexOf(placement!!)
        else
            -1

        val spinner = itemView.findViewById<Spinner>(R.id.spn_EntStockItemVisibilityPlacement)
        spinner.adapter = adapter
        spinner.setSelection(position)
        // Only selections after the first callback are forwarded, as with the other two spinners.
        var lastEdit = 0

        spinner.setOnItemSelectedListener { p, _ ->
            if(lastEdit>0) {
                val value = ls[p].value as String
                item!!.onAuditEditListener?.onPlacementEdit(value, item!!)
            }
            lastEdit++
        }
    }

    private fun initSelector() {
        val box = itemView.findViewById<CheckBox>(R.id.cb_EntStockItemMultiSelect)
        box.setSelectedColor(R.color.uwanjani_theme_color)
        // Posting defers the check until the view's message queue runs it, after this binding
        // pass, so the box shows the item's stored selection.
        box.post {
            box.setChecked(item!!.isSelected)
        }
        // Forwards the new checked state with the bound item. isSelected is not updated here, so
        // the listener has to record the change.
        box.setOnCheckListener { _, b ->
            item?.onAuditEditListener?.onSelect(b, item!!)
        }
    }

}
