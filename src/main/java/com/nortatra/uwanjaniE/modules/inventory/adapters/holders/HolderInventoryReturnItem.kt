/*
 * Binds a return row for one stock item, showing its catalog details and building one condition
 * view per condition option. Edits to quantity, remarks, condition amounts and the selection
 * checkbox are written back into the ItemInventoryReturn model, then reported to its
 * onItemActionListener when one is set. Each text control gets its listener before its initial
 * text is set, and a local flag drops the callback caused by that initial text.
 */
package com.nortatra.uwanjaniE.modules.inventory.adapters.holders

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import com.gc.materialdesign.views.CheckBox
import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.modules.inventory.adapters.models.ItemInventoryReturn
import com.nortatra.uwanjaniE.modules.inventory.structures.InventoryConditionType

import org.joda.time.LocalDateTime

class HolderInventoryReturnItem(c: Context, v: View) : HolderInventoryIssueItem(c, v) {
    private val useConditionTypes = true

    // Selection update posted by the latest bind, cancelled when the holder is bound again.
    private var pendingSelect: Runnable? = null

    fun bindItem(item: ItemInventoryReturn) {
        val inventoryStock = item.stock
        // Throws if the stock has no inventory attached; every later field read in this method
        // assumes it is present.
        val inventory = inventoryStock.inventory!!
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventoryReturnItemTitle).setText(inventory.name)
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventoryReturnItemCost)
            .setText(inventoryStock.currency + " " + inventory.cost)
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventoryReturnItemStatus).setText(inventory.stockStatus)
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventoryReturnItemCurrentStock)
            .setText("${inventoryStock.currentStock}")
        val btnQty = itemView.findViewById<SabianButtonText>(R.id.sbt_HolderInventoryReturnItemQuantity)
        if (!useConditionTypes) {
            btnQty.visibility = View.VISIBLE
        } else {
            btnQty.visibility = View.GONE

            // The first change comes from setting the initial text, not from the user
            var isUserQuantityEdit = false
            btnQty.setOnTextChangeListener { value ->
                if (isUserQuantityEdit) {
                    // Text that is not a whole number, such as an empty string, is stored as -1
                    // rather than rejected.
                    item.quantity = value.toIntOrNull() ?: -1
                    if (item.onItemActionListener != null) {
                        item.onItemActionListener!!.onQuantityChange(item.quantity, item)
                    }
                }

                isUserQuantityEdit = true
            }

            btnQty.setText(item.quantity.toString())
        }
        itemView.findViewById<LinearLayout>(R.id.ll_HolderInventoryReturnItemConditionsContainer).visibility = View.VISIBLE
        itemView.findViewById<LinearLayout>(R.id.ll_HolderInventoryReturnItemConditionContainer).visibility = View.GONE
        val conditionTypes: MutableList<InventoryConditionType> = arrayListOf()
        // Each option gets its own InventoryConditionType view, and its amount callback forwards
        // the amount together with that option, so the listener can tell the conditions apart.
        for (option in item.conditionOptions) {
            val type = InventoryConditionType(context, option)
            type.productStock = item.stock
            type.onAmountChanged = { amount, _ ->
                if (item.onItemActionListener != null) {
                    item.onItemActionListener!!.onConditionChange(amount, option, item)
                }
            }
            conditionTypes.add(type)
        }
        val conditionViews: LinearLayout = itemView.findViewById(R.id.ll_HolderInventoryReturnItemConditionsContainer)
        // Cleared first because holders are reused; without this a rebound row would stack the
        // previous item's condition views on top of the new ones.
        conditionViews.removeAllViews()
        for (t in conditionTypes) {
            conditionViews.addView(t.view)
        }
        val btnRemarks = itemView.findViewById<SabianButtonText>(R.id.sbt_HolderInventoryReturnItemRemarks)
        // The first change comes from setting the initial text, not from the user
        var isUserRemarksEdit = false
        btnRemarks.setOnTextChangeListener { text ->
            if (isUserRemarksEdit) {
                item.remarks = text
                if (item.onItemActionListener != null) {
                    item.onItemActionListener!!.onRemarksEdit(item.remarks, item)
                }
            }

            isUserRemarksEdit = true
        }
        btnRemarks.setText(item.remarks)
        val chkSelect = itemView.findViewById<CheckBox>(R.id.cb_HolderInventoryReturnItem)
        // The checked state is applied on a later frame via post; removing the runnable from the
        // previous bind stops a recycled holder from applying an old item's selection after this
        // one.
        val select = Runnable { chkSelect.isChecked = item.isSelected }
        chkSelect.removeCallbacks(pendingSelect)
        pendingSelect = select
        chkSelect.post(select)
        chkSelect.setOnCheckListener { _, check ->
            item.isSelected = check
            if (item.onItemActionListener != null) {
                item.onItemActionListener!!.onSelectChange(item.isSelected, item)
            }
        }
        // Shows today's date at bind time, as day, full month name and four-digit year, not a date
        // taken from the item.
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventoryReturnItemDate)
            .setText(LocalDateTime.now().toString("dd MMMM yyyy"))
    }
}
