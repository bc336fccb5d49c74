/*
 * Binds one editable audit row to a StockAuditItem. It shows the product, the current stock in one
 * of three unit formats and the variance. It then wires two text fields: the confirmed amount
 * updates the item and the variance, and the remarks update the item. Both fields report changes
 * through the item's onStockAuditChangeListener. Each bind also rebuilds one ReturnType view per
 * stock type, and amount changes there are reported to the same listener and refresh the variance.
 */
package com.nortatra.uwanjaniE.modules.auditors.adapters.stock.holders

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.models.returns.ReturnType
import com.nortatra.uwanjaniE.modules.auditors.adapters.stock.models.StockAuditItem

class HolderStockAuditItem(private val context: Context, v: View) : RecyclerView.ViewHolder(v) {
    fun loadItem(item: StockAuditItem) {
        val productStockAudit = item.productAudit
        val product = productStockAudit?.product
        val sku = productStockAudit?.sku
        val productTitle =
            if (!SabianUtilities.IsStringEmpty(product?.description)) {
                product?.description
            } else product?.name
        val packaging = sku?.packaging
        // A missing product or category leaves the title blank.
        val categoryName = product?.category?.name ?: ""
        val variance = productStockAudit?.variance
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemTitle).text = categoryName
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSubTitle).text =
            "$productTitle ${sku?.name}"
        // The three display flags are checked independently, so if several are set the last one
        // wins. With displayAsUnits and displayAsUnitsAndItems both true, the text becomes "N
        // items (P packaging)".
        if (item.displayAsUnits) {
            itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemViewCurrentUnitsValue).text =
                "${item.productStock?.currentStock} $packaging"
        }
        if (item.displayAsItems) {
            itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemViewCurrentUnitsValue).text =
                "${item.productStock?.currentStock} items"
        }
        if (item.displayAsUnitsAndItems) {
            itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemViewCurrentUnitsValue).text =
                "${item.productStock?.currentStock} items (${item.productStock?.packageUnits} $packaging)"
        }
        // The first change callback of each field comes from setting its initial text and is ignored
        var lastAmountEdit = 0
        // The counters are local to this bind, so every rebind starts them at 0 again and skips
        // the first callback anew.
        var lastRemarksEdit = 0
        val sbtAudit = itemView.findViewById<SabianButtonText>(R.id.sbt_EntStockItemAuditAmount)
        // The listener is attached before setText below, so the initial text produces the skipped
        // first callback and the counter reaches 1.
        sbtAudit.setOnTextChangeListener { v: String ->
            if (lastAmountEdit > 0) {
                // Empty input falls back to the audit's current stock, and text that is not a
                // number becomes 0. With currentStock 12: "" gives 12, "7" gives 7, "abc" gives 0.
                val toUpdate = if (SabianUtilities.IsStringEmpty(v)) productStockAudit?.currentStock ?: 0 else v.toIntOrNull()
                    ?: 0

                item.confirmedAmount = toUpdate
                // This shadows the outer variance and reads the item's value after confirmedAmount
                // was set.
                val variance =item.variance
                itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemAuditVariantsValue).text = variance.toString()
                item.onStockAuditChangeListener?.onAuditEdit(item.confirmedAmount, item)
            }
            lastAmountEdit++
        }
        sbtAudit.setText(productStockAudit?.confirmedStock?.toString())
        val sbt_remarks = itemView.findViewById<SabianButtonText>(R.id.sbt_EntStockItemAuditRemarks)
        // The remarks field writes to item.remarks only when a change listener exists; without
        // one, edits there are not stored on the item.
        val listener =item.onStockAuditChangeListener
        if (listener != null) {
            sbt_remarks.setOnTextChangeListener { message: String ->
                if (lastRemarksEdit > 0) {
                    item.remarks = message
                    listener.onRemarksEdit(item.remarks, item)
                }
                lastRemarksEdit++
            }
        }
        sbt_remarks.setText(productStockAudit?.remarks)

        // The initial variance comes from the audit record. The edit callbacks later show
        // item.variance instead.
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemAuditVariantsValue).text =
            variance?.toString()
        val returnTypes = ArrayList<ReturnType>()
        item.stockTypes.forEach { i ->
            val returnType = ReturnType(context, i)
            (returnType).productStock = item.productAudit
            // A stock-type amount change is reported first and then the variance label is
            // refreshed. The order lets the listener change the item before item.variance is read,
            // if it does so.
            returnType.onAmountChanged = { amount, _ ->
                item.onStockAuditChangeListener?.onSingleReturnTypeEdit(amount, i, item)
                val thisVariance = item.variance
                itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemAuditVariantsValue).text = thisVariance.toString()
            }
            returnTypes.add(returnType)
        }
        val stockTypesContainer =
            itemView.findViewById<LinearLayout>(R.id.ll_EntStockItemAuditStockTypeContainer)
        // Cleared first because a recycled holder still contains the previous entry's stock-type
        // views.
        stockTypesContainer.removeAllViews()
        for (returnType in returnTypes) {
            val view = returnType.view
            stockTypesContainer.addView(view)
        }
    }
}
