/*
 * Fills one read-only audit confirmation row from a ProductAuditStock. It writes the category, a
 * product title, the SKU, the recorded and confirmed stock, a signed variance and the remarks. It
 * then rebuilds a container with one summary view per stock type. Everything is set on each bind,
 * so a recycled row keeps none of the previous entry's values.
 */
package com.nortatra.uwanjaniE.modules.auditors.adapters.stock.holders

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.models.returns.ReturnType
import com.nortatra.uwanjaniE.modules.auditors.strucutres.ProductAuditStock

class HolderStockAuditConfirmItem(v: View) : RecyclerView.ViewHolder(v) {
    fun bindItem(stock: ProductAuditStock) {
        val product = stock.product
        val sku = stock.sku
        val category = product.category
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderStockAuditConfirmProductTitle)
            .setText(category.name)
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderStockAuditConfirmSubProductTitle)
            .setText(
                if (!SabianUtilities.IsStringEmpty(product.description)) product.description else product.name
            )
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderStockAuditConfirmSKU)
            .setText(sku.name)
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderStockAuditConfirmTotalUnits)
            .setText(stock.currentStock.toString())
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderStockAuditConfirmedUnits)
            .setText(stock.confirmedStock.toString())
        val variance = stock.getVariance()
        // Only positive variances get an explicit sign: 3 gives "+3", -2 gives "-2" and 0 gives
        // "0", because a negative Long already prints its minus.
        val v = if (variance > 0L) "+$variance" else variance.toString()
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderStockAuditConfirmedVariantsUnits)
            .setText(v)
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderStockAuditConfirmRemarks)
            .setText(stock.remarks)

        val returnTypes = ArrayList<ReturnType>()
        // Creates one ReturnType per entry in stockTypes, each built with the row's context.
        for (i in stock.stockTypes) {
            returnTypes.add(ReturnType(itemView.context, i))
        }

        val stockTypesContainer =
            itemView.findViewById<LinearLayout>(R.id.ll_HolderStockAuditConfirmStockTypesContainer)
        // Recycled holders still hold the previous entry's summary views, so the container is
        // cleared before adding new ones.
        stockTypesContainer.removeAllViews()
        for (returnType in returnTypes) {
            val view = returnType.summaryView
            stockTypesContainer.addView(view)
        }
    }
}
