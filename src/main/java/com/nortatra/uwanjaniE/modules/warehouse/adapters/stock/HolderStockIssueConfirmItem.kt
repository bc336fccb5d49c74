/*
 * Fills one row of a stock-issue confirmation list from a ProductStockIssue, showing product and
 * SKU names, the units and items being issued, the tax rate, and the totals before and after tax.
 * bindItem looks up every view by id on each call and keeps no state between binds, so rebinding a
 * recycled holder overwrites all fields.
 */
package com.nortatra.uwanjaniE.modules.warehouse.adapters.stock

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.extensions.toPricePlainString
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.structures.ProductStockIssue

class HolderStockIssueConfirmItem(v: View) : RecyclerView.ViewHolder(v) {
    fun bindItem(stock : ProductStockIssue){
        val product = stock.product
        val productSku = stock.sku
        val category = product.category

        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderStockIssueConfirmProductTitle).text =
                category.name

        // Uses the product name when IsStringEmpty reports the description as empty.
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderStockIssueConfirmSubProductTitle).text =
                if(!SabianUtilities.IsStringEmpty(product.description)) product.description else product.name

        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderStockIssueConfirmSKU).text =
                productSku.name

        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderStockIssueConfirmTotalUnits).text =
                stock.issuingUnits.toString()

        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderStockIssueConfirmTotalItems).text =
                stock.issuingItems.toString()

        // Each price is the SKU currency, one space, then the amount formatted by
        // toPricePlainString.
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderStockIssueConfirmBeforeTax).text =
                productSku.currency +" "+ stock.finalTotalPriceBeforeTax.toPricePlainString()

        // Shows the string form of taxRate with a percent sign appended, not a computed amount.
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderStockIssueConfirmTotalTax).text =
                "${productSku.taxRate}%"

        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderStockIssueConfirmTotal).text =
                productSku.currency +" "+ stock.finalTotalPrice.toPricePlainString()

    }
}
