/*
 * Wraps a ProductReturnType for display, building an editable row view and a read-only summary
 * view from layouts. Both views show the wrapped type's amount. Edits in the editable view update
 * this object's amount and notify onAmountChanged. Equality delegates to the wrapped type.
 */
package com.nortatra.uwanjaniE.models.returns

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.structures.ProductReturnType
import com.nortatra.uwanjaniE.structures.ProductStock

class ReturnType(private val context: Context, private val returnType: ProductReturnType) : IReturnType {
    var productStock: ProductStock? = null
    override var amount = 0
    override val title: String
        get() = returnType.title

    /**
     * Called with the parsed amount and this instance after each text edit in the editable view.
     */
    var onAmountChanged: ((Int, ReturnType) -> Unit)? = null

    /**
     * As a getter, each read inflates a fresh unattached view with its own listener.
     */
    override val view: View
        get() {
            val view = LayoutInflater.from(context)
                    .inflate(R.layout.ent_layout_stock_return_type, null)
            view.findViewById<SabianCondensedText>(R.id.sct_EntStockReturnTypeTitle).text = title

            view.findViewById<SabianButtonText>(R.id.sbt_EntStockReturnTypeAmount).let {
                it.text = "${returnType.amount}" ?: ""
                // Text that is not a valid Int parses to 0; for example "12" gives 12 and "" gives
                // 0.
                it.onTextChangeListener = { st ->
                    amount = st.toIntOrNull() ?: 0
                    onAmountChanged?.invoke(amount, this)
                }
            }

            return view
        }

    override val summaryView: View
        get() {
            val view = LayoutInflater.from(context)
                    .inflate(R.layout.ent_layout_stock_return_type_view, null)
            view.findViewById<SabianCondensedText>(R.id.sct_EntStockReturnTypeTitleView).text = title
            view.findViewById<SabianCondensedText>(R.id.sbt_EntStockReturnTypeAmountView).let {
                it.text = "${returnType.amount}" ?: ""
            }
            return view
        }

    /**
     * Two wrappers of the same ProductReturnType are equal whatever their amounts or contexts.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ReturnType

        if (returnType != other.returnType) return false

        return true
    }

    override fun hashCode(): Int {
        return returnType.hashCode()
    }
}
