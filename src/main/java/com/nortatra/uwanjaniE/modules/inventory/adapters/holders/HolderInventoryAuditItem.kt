/*
 * Binds one audit row. It fills the inventory labels from the item's stock, hides the quantity
 * button, lists every condition option as its own view, and sends remarks, selection and
 * condition-amount edits back through the item's onItemActionListener. The holder inherits its
 * constructor and context from HolderInventoryIssueItem but reuses none of its binding. This
 * bindItem takes ItemInventoryAudit and is an overload, not an override, so the base
 * bindItem(ItemInventoryIssue) can still be called on the same holder. The quantity, remarks and
 * selection listeners store the user's value in the item before notifying, so the item already
 * holds it when the callback runs.
 */
package com.nortatra.uwanjaniE.modules.inventory.adapters.holders

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import com.gc.materialdesign.views.CheckBox
import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.modules.inventory.adapters.models.ItemInventoryAudit
import com.nortatra.uwanjaniE.modules.inventory.structures.InventoryConditionType
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCondition

import org.joda.time.LocalDateTime

class HolderInventoryAuditItem(c: Context, v: View) : HolderInventoryIssueItem(c, v) {

    // Selection update posted by the latest bind, cancelled when the holder is bound again.
    private var pendingSelect: Runnable? = null

    fun bindItem(item: ItemInventoryAudit) {

        // The first text change comes from binding, not from the user, and is skipped
        var isUserChangeQuantity = false
        var isUserChangeRemarks = false

        val productInventory = item.stock

        // Throws if the stock has no inventory, since every label below reads from it.
        val inventory = productInventory.inventory!!

        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventoryAuditItemTitle).setText(inventory.name)

        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventoryAuditItemCost).setText("${productInventory.currency} ${inventory.cost}")
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventoryAuditItemStatus).setText(inventory.stockStatus)
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventoryAuditItemCurrentStock)
            .setText("${productInventory.currentStock}")

        val sbt_HolderInventoryAuditItemQuantity = itemView.findViewById<SabianButtonText>(R.id.sbt_HolderInventoryAuditItemQuantity)
        // The quantity button is hidden in audits but is still bound, so item.quantity keeps its
        // value unless a text change reaches the listener.
        sbt_HolderInventoryAuditItemQuantity.visibility = View.GONE
        sbt_HolderInventoryAuditItemQuantity.setOnTextChangeListener {
            if(isUserChangeQuantity) {
                // Text that is not an integer, including empty text, is stored as -1; for example
                // "12" gives 12 and "abc" gives -1.
                item.quantity = it.toIntOrNull() ?: -1
                item.onItemActionListener?.onQuantityChange(item.quantity, item)
            }
            isUserChangeQuantity = true
        }
        sbt_HolderInventoryAuditItemQuantity.setText("${item.quantity}")

        itemView.findViewById<LinearLayout>(R.id.ll_HolderInventoryAuditItemConditionsContainer).visibility = View.VISIBLE
        itemView.findViewById<LinearLayout>(R.id.ll_HolderInventoryAuditItemConditionContainer).visibility = View.GONE

        val listInventoryConditionItems = mutableListOf<InventoryConditionType>()
        item.conditionOptions.forEach { condition: ProductInventoryCondition ->
            val inventoryConditionType = InventoryConditionType(context, condition)
            inventoryConditionType.productStock = item.stock

            // Forwards the amount together with the condition captured in this loop pass, so each
            // row reports its own option although every callback goes to the same item.
            inventoryConditionType.onAmountChanged = { cost: Int,  inventoryConditionType: InventoryConditionType ->
                item.onItemActionListener?.onConditionChange(cost, condition, item)
            }

            listInventoryConditionItems.add(inventoryConditionType)
        }

        val llHolderInventoryImportItemRowChoicesContainer = itemView.findViewById<LinearLayout>(R.id.ll_HolderInventoryAuditItemConditionsContainer)
        // A recycled holder still carries the condition views of its previous item, so the
        // container is cleared before the new rows are added.
        llHolderInventoryImportItemRowChoicesContainer.removeAllViews()
        listInventoryConditionItems.forEach {
            val view = it.view
            llHolderInventoryImportItemRowChoicesContainer.addView(view)
        }


        val sbtHolderInventoryAuditItemRemarks = itemView.findViewById<SabianButtonText>(R.id.sbt_HolderInventoryAuditItemRemarks)
        sbtHolderInventoryAuditItemRemarks.setOnTextChangeListener {
            if(isUserChangeRemarks) {
                item.remarks = it
                item.onItemActionListener?.onRemarksEdit(item.remarks, item)
            }
            isUserChangeRemarks = true
        }
        sbtHolderInventoryAuditItemRemarks.setText(item.remarks)

        val cb_HolderInventoryAuditItem = itemView.findViewById<CheckBox>(R.id.cb_HolderInventoryAuditItem)
        val select = Runnable { cb_HolderInventoryAuditItem.isChecked = item.isSelected }
        // Drops the update still queued from a previous bind, so a late runnable cannot check the
        // box with an earlier item's selection.
        cb_HolderInventoryAuditItem.removeCallbacks(pendingSelect)
        pendingSelect = select
        // Posting defers the checkbox state until the view's message queue runs it, which is after
        // this method returns.
        cb_HolderInventoryAuditItem.post(select)
        cb_HolderInventoryAuditItem.setOnCheckListener { cb: CheckBox, isChecked: Boolean ->
            item.isSelected = isChecked
            item.onItemActionListener?.onSelectChange(item.isSelected, item)
        }

        // Shows the current day at bind time, not a date taken from the item: a two-digit day, the
        // full month name and a four-digit year.
        val dateToDay = LocalDateTime.now().toString("dd MMMM yyyy")
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventoryAuditItemDate).setText(dateToDay)
    }
}
