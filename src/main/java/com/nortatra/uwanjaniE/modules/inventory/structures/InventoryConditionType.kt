/*
 * Wraps a product inventory condition so it can be shown as a return type, either as an editable
 * row or as a read-only summary row. Both rows show the condition's name and the condition's own
 * amount. In the editable row, each text change is parsed into `amount` and reported through
 * `onAmountChanged`. Equality and hashing depend only on the wrapped condition.
 */
package com.nortatra.uwanjaniE.modules.inventory.structures

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.models.returns.IReturnType
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCondition
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock

class InventoryConditionType(private val context: Context, private val type: ProductInventoryCondition) : IReturnType {
    var productStock: ProductInventoryStock? = null
    var onAmountChanged: ((amount: Int, source: InventoryConditionType) -> Unit)? = null
    override var amount: Int = 0

    override val title: String get() {
        return type.name
    }

    /**
     * Each read inflates a new view and attaches a new listener, so two reads give two separate
     * rows that both write the same `amount` field.
     */
    override val view: View get() {
        val stockReturnTypeView = LayoutInflater.from(context).inflate(R.layout.ent_layout_stock_return_type, null)

        val stockReturnTypeTitle = stockReturnTypeView.findViewById<SabianCondensedText>(R.id.sct_EntStockReturnTypeTitle)
        stockReturnTypeTitle.text = title

        val stockReturnTypeAmount = stockReturnTypeView.findViewById<SabianButtonText>(R.id.sbt_EntStockReturnTypeAmount)
        // The field starts from the condition's amount, not from `amount`, so `amount` stays 0
        // until the user edits the text.
        stockReturnTypeAmount.text = type.amount.toString()
        // Text that is empty or not a whole number, such as "12a", sets `amount` to 0 before the
        // callback fires.
        stockReturnTypeAmount.setOnTextChangeListener { text ->
            amount = text.toIntOrNull() ?: 0
            if (onAmountChanged != null) onAmountChanged?.invoke(amount, this)
        }

        return stockReturnTypeView
    }

    override val summaryView: View get() {
        val stockReturnTypeView = LayoutInflater.from(context).inflate(R.layout.ent_layout_stock_return_type_view, null)

        val stockReturnTypeTitle = stockReturnTypeView.findViewById<SabianCondensedText>(R.id.sct_EntStockReturnTypeTitleView)
        stockReturnTypeTitle.text = title

        val stockReturnTypeAmount = stockReturnTypeView.findViewById<SabianCondensedText>(R.id.sbt_EntStockReturnTypeAmountView)
        // This shows the wrapped condition's amount, so it does not reflect edits made in the
        // editable row.
        stockReturnTypeAmount.text = type.amount.toString()

        return stockReturnTypeView
    }

    /**
     * `amount` and `productStock` are ignored, so two wrappers of the same condition count as
     * equal even when their amounts differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as InventoryConditionType

        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        return type.hashCode()
    }
}
