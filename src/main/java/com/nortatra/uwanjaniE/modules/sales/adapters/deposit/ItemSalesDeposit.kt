/*
 * Wraps a SalesDeposit as a list item. It keeps deposit in step with the inherited stock property
 * and carries the view-mode flag and callbacks that the row holder reads.
 */
package com.nortatra.uwanjaniE.modules.sales.adapters.deposit

import android.view.View

import com.nortatra.uwanjaniE.models.AnyStock
import com.nortatra.uwanjaniE.models.AnyStockItem
import com.nortatra.uwanjaniE.modules.sales.structures.SalesDeposit

class ItemSalesDeposit : AnyStockItem {

    var isForView = false

    var onSalesDepositEditListener: OnSalesDepositEditListener? = null
    var onImageSelectAction: ((ItemSalesDeposit, View) -> Unit)? = null

    /**
     * Assigning a SalesDeposit here also replaces deposit. Any other value, including null, is
     * stored without changing deposit.
     */
    override var stock: AnyStock? = null
        set(value) {
            if (value is SalesDeposit)
                deposit = value

            field = value
        }

    lateinit var deposit: SalesDeposit

    /**
     * Every method has an empty default body, so a listener overrides only the events it needs.
     */
    interface OnSalesDepositEditListener {

        fun onVarianceDescriptionEdit(description: String, item: ItemSalesDeposit) {}

        fun onTotalReceivedEdit(value: Double, item: ItemSalesDeposit) {}

        fun onTotalDepositEdit(value: Double, item: ItemSalesDeposit) {}

        fun onItemRemove(item: ItemSalesDeposit) {}
    }

    constructor() {
        deposit = SalesDeposit()

    }

    constructor(deposit: SalesDeposit) {
        this.deposit = deposit

    }

    /**
     * Equality and hashCode depend only on deposit, so two items wrapping equal deposits match
     * whatever their isForView flags or listeners are.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is ItemSalesDeposit) {
            return false
        }

        if (deposit != other.deposit) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        return deposit.hashCode()
    }
}
