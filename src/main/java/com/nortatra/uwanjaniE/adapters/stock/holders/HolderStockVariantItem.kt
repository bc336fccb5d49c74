/*
 * Fills one stock-variant row from a StockVariantItem. It writes the product category,
 * description, SKU name, receiving and received stock, and variance text into text views, looking
 * each one up by id on every bind.
 */
package com.nortatra.uwanjaniE.adapters.stock.holders

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.adapters.stock.models.StockVariantItem

class HolderStockVariantItem : RecyclerView.ViewHolder {

    /**
     * The Context is not used; only the view is passed to the base holder.
     */
    constructor(c: Context, v: View) : super(v) {

    }

    fun loadItem(item: StockVariantItem) {
        val variant = item.variant
        val product = variant?.product
        val sku = variant?.sku
        // Uses the product name when the description is empty. The whole chain is null when the
        // variant or product is null.
        var productDescription = if (!SabianUtilities.IsStringEmpty(product?.description)) product?.description else product?.name

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemTitle).text = product?.category?.name
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSubTitle).text = productDescription
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSKUTitle).text = sku?.name
        // The elvis turns missing counts into an empty string, so the row shows blank instead of
        // "null".
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemViewIssuingUnitsValue).text = variant?.receivingStock?.toString() ?: ""
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemViewReceivedUnitsValue).text = variant?.receivedStock?.toString() ?: ""
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemVariantValue).text = variant?.varianceDescription ?: ""

    }
}
