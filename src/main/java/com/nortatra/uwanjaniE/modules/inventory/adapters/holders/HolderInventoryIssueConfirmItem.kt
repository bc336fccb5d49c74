/*
 * Renders a read-only confirmation row for one stock entry: name, cost with currency, stock
 * status, condition, total items and remarks. When the stock has conditions, the row shows the
 * multi-condition container with one summary view per condition; otherwise it shows the
 * single-condition container. No listeners are attached, so nothing here writes back to the stock.
 */
package com.nortatra.uwanjaniE.modules.inventory.adapters.holders

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.modules.inventory.structures.InventoryConditionType
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock

class HolderInventoryIssueConfirmItem(v: View) : RecyclerView.ViewHolder(v) {
    fun bindItem(stock: ProductInventoryStock) {
        val inventory = stock.inventory

        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventoryIssueConfirmTitle).setText(inventory.name)

        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventoryIssueConfirmItemCost).setText("${stock.currency} ${inventory.cost}")
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventoryIssueConfirmItemStatus).setText(inventory.stockStatus)

        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventoryIssueConfirmItemCondition).setText(stock.condition)
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventoryIssueConfirmItemQuantity).setText("${stock.totalItems}")
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventoryIssueConfirmItemRemarks).setText(stock.remarks)

        // After this branch exactly one of the two condition containers is visible, chosen by
        // hasConditions().
        if(stock.hasConditions()) {
            itemView.findViewById<LinearLayout>(R.id.ll_HolderInventoryIssueConfirmItemConditionsContainer).visibility = View.VISIBLE
            itemView.findViewById<LinearLayout>(R.id.ll_HolderInventoryIssueConfirmItemConditionSingleContainer).visibility = View.GONE
        } else {
            itemView.findViewById<LinearLayout>(R.id.ll_HolderInventoryIssueConfirmItemConditionsContainer).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.ll_HolderInventoryIssueConfirmItemConditionSingleContainer).visibility = View.VISIBLE
        }

        if(stock.hasConditions()) {
            val listInventoryConditionItems = mutableListOf<InventoryConditionType>()
            stock.conditionList.forEach {
                // Uses itemView.context because this holder has no context field of its own,
                // unlike the issue and audit holders.
                val inventoryConditionType = InventoryConditionType(itemView.context, it)
                inventoryConditionType.productStock = stock
                listInventoryConditionItems.add(inventoryConditionType)
            }

            val llHolderInventoryPickupConfirmationItemRowChoicesContainer = itemView.findViewById<LinearLayout>(R.id.ll_HolderInventoryIssueConfirmItemConditionsItemsContainer)
            // Cleared first because a recycled holder keeps the summary views it added for its
            // previous stock.
            llHolderInventoryPickupConfirmationItemRowChoicesContainer.removeAllViews()
            listInventoryConditionItems.forEach {
                // The audit row adds each wrapper's view; this row adds summaryView instead.
                val view = it.summaryView
                llHolderInventoryPickupConfirmationItemRowChoicesContainer.addView(view)
            }
        }
    }
}
