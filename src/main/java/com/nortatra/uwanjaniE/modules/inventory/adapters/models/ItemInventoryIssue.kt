/*
 * Row model for issuing inventory. It adds editable condition, quantity and remarks fields, which
 * setStock copies from a ProductInventoryStock. A nested listener interface lets the row report
 * user edits.
 */
package com.nortatra.uwanjaniE.modules.inventory.adapters.models

import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCondition
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock

open class ItemInventoryIssue : ItemInventoryItem() {
    var selectedCondition: ProductInventoryCondition? = null
        set(value) {
            field = value
            // Setting a condition object also replaces the condition name string. Setting null
            // keeps the old name.
            value?.let {
                condition = it.name
            }
        }
    var condition: String = ""
    var quantity: Int = 0
    var remarks: String = ""


    /**
     * Fills the base stock first, then copies the editable fields, turning a null condition or
     * null remarks into empty strings.
     */
    override fun setStock(stock: ProductInventoryStock): ItemInventoryIssue{
        super.setStock(stock)
        quantity = stock.currentStock
        condition = stock.condition ?: ""
        // This runs after the condition copy, so a non-null selectedCondition's name overrides
        // stock.condition.
        selectedCondition = stock.selectedCondition
        remarks = stock.remarks.orEmpty()
        return this
    }

    interface OnItemActionListener{

        @Deprecated("Use onConditionChange(condition: ProductInventoryCondition,item: ItemInventoryIssue) instead")
        fun onConditionChange(condition: String, item: ItemInventoryIssue)
        fun onConditionChange(condition: ProductInventoryCondition, item: ItemInventoryIssue)
        /**
         * The empty default body means implementers may skip this overload.
         */
        fun onConditionChange(amount: Int, condition: ProductInventoryCondition, item: ItemInventoryIssue){}
        fun onQuantityChange(quantity: Int, item: ItemInventoryIssue)
        fun onSelectChange(selected: Boolean, item: ItemInventoryIssue)
        fun onRemarksEdit(remarks: String, item: ItemInventoryIssue)
    }

    var onItemActionListener: OnItemActionListener? = null
}
