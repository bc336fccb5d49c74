/*
 * Binds one issue row and keeps its controls in sync with the ItemInventoryIssue: quantity text, a
 * condition spinner, remarks text and a selection checkbox. Each control writes the user's value
 * into the item and then reports it through onItemActionListener. If that listener is null, only
 * the item changes. Local flags, created fresh on each bind, make each listener ignore its first
 * event. The class is open and exposes context to subclasses such as the audit row, which adds its
 * own bind overload.
 */
package com.nortatra.uwanjaniE.modules.inventory.adapters.holders

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner

import androidx.recyclerview.widget.RecyclerView

import com.gc.materialdesign.views.CheckBox
import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.spinner.SpinnerItem
import com.nortatra.uwanjani.adapters.spinner.SpinnerItemsAdapter
import com.nortatra.uwanjaniE.modules.inventory.adapters.models.ItemInventoryIssue
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCondition

import org.joda.time.LocalDateTime

open class HolderInventoryIssueItem(protected val context: Context, view: View) : RecyclerView.ViewHolder(view) {
    // Selection update posted by the latest bind, cancelled when the holder is bound again.
    private var pendingSelect: Runnable? = null

    /**
     * Every call replaces all listeners, so the flags and the captured item belong only to the
     * latest bind.
     */
    fun bindItem(item: ItemInventoryIssue) {

        // The first change event comes from binding, not from the user, and is skipped
        var isUserChangeQuantity = false
        var isUserChangeRemarks = false
        var isUserChangeCondition = false

        val productInventory = item.stock
        val inventory = productInventory.inventory!!

        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventoryIssueItemTitle).setText(inventory.name)

        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventoryIssueItemCost).setText("${productInventory.currency} ${inventory.cost}")
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventoryIssueItemStatus).setText(inventory.stockStatus)

        val sbt_HolderInventoryIssueItemQuantity = itemView.findViewById<SabianButtonText>(R.id.sbt_HolderInventoryIssueItemQuantity)
        sbt_HolderInventoryIssueItemQuantity.setOnTextChangeListener {
            if(isUserChangeQuantity) {
                // Non-integer or empty text becomes -1; for example "7" stores 7 while "" stores
                // -1.
                item.quantity = it.toIntOrNull() ?: -1
                item.onItemActionListener?.onQuantityChange(item.quantity, item)
            }
            isUserChangeQuantity = true
        }
        sbt_HolderInventoryIssueItemQuantity.setText("${item.quantity}")
        // Null when no condition is selected or the selected one is not among the options; the
        // spinner then keeps its own initial position.
        val defaultCondition = item.conditionOptions.firstOrNull { it == item.selectedCondition }

        val listSpinnerItems = mutableListOf<SpinnerItem>()
        // The spinner items are built in the same order as conditionOptions, one per option, which
        // lets onItemSelected index conditionOptions by spinner position.
        item.conditionOptions.forEach { condition: ProductInventoryCondition ->  listSpinnerItems.add(SpinnerItem(condition.ID.toInt(), condition.name, condition)) }
        val defaultConditionItem = defaultCondition?.let {
            listSpinnerItems.firstOrNull { (it.value as ProductInventoryCondition) == defaultCondition }
        }

        val spinnerItemsAdapter = SpinnerItemsAdapter(context, listSpinnerItems)
        val spn_HolderInventoryIssueItemCondition = itemView.findViewById<Spinner>(R.id.spn_HolderInventoryIssueItemCondition)
        spn_HolderInventoryIssueItemCondition.adapter = spinnerItemsAdapter

        if(defaultConditionItem != null)
            // getPosition finds the matching SpinnerItem in the adapter; with three options and
            // the second one selected, this selects position 1.
            spn_HolderInventoryIssueItemCondition.setSelection(spinnerItemsAdapter.getPosition(defaultConditionItem))

        spn_HolderInventoryIssueItemCondition.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if(isUserChangeCondition) {
                    // The position maps straight back into conditionOptions because of the
                    // one-to-one ordering built above, and the value passed below is non-null
                    // because it was just assigned from that list.
                    item.selectedCondition = item.conditionOptions[position]
                    item.onItemActionListener?.onConditionChange(item.selectedCondition!!, item)
                }
                isUserChangeCondition = true
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }


        val sbtHolderInventoryIssueItemRemarks = itemView.findViewById<SabianButtonText>(R.id.sbt_HolderInventoryIssueItemRemarks)
        sbtHolderInventoryIssueItemRemarks.setOnTextChangeListener {
            if(isUserChangeRemarks) {
                item.remarks = it
                item.onItemActionListener?.onRemarksEdit(item.remarks, item)
            }
            isUserChangeRemarks = true
        }
        sbtHolderInventoryIssueItemRemarks.setText(item.remarks)

        val cb_HolderInventoryIssueItem = itemView.findViewById<CheckBox>(R.id.cb_HolderInventoryIssueItem)
        val select = Runnable { cb_HolderInventoryIssueItem.isChecked = item.isSelected }
        // Cancels the runnable queued by the previous bind, so a recycled holder does not show the
        // previous item's selection after the new one is applied.
        cb_HolderInventoryIssueItem.removeCallbacks(pendingSelect)
        pendingSelect = select
        cb_HolderInventoryIssueItem.post(select)
        cb_HolderInventoryIssueItem.setOnCheckListener { cb: CheckBox, isChecked: Boolean ->
            item.isSelected = isChecked
            item.onItemActionListener?.onSelectChange(item.isSelected, item)
        }

        // Today's date at bind time, formatted as a two-digit day, the full month name and the
        // year.
        val dateToDay = LocalDateTime.now().toString("dd MMMM yyyy")
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventoryIssueItemDate).setText(dateToDay)
    }
}
