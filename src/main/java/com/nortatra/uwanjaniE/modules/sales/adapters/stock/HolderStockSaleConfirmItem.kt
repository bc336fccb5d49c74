/*
 * Fills one confirmation row from a ProductSell, writing its text straight into fixed views. It
 * shows the category name, the product description (or the product name when the description is
 * empty), and the SKU name. It also shows the quantity, the before-tax and after-tax totals
 * prefixed with the SKU currency, and the SKU tax rate with a percent sign.
 */
package com.nortatra.uwanjaniE.modules.sales.adapters.stock

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.extensions.toPricePlainString
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.structures.ProductSell

class HolderStockSaleConfirmItem(v: View): RecyclerView.ViewHolder(v) {
    fun bindItem(stock: ProductSell) {
        val product = stock.product
        val sku     = stock.sku
        val outlet  = product.category
        val sfxTaxRate      = sku.taxRate
        val sfxCurrency     = sku.currency
        val sfxQuantity     = stock.quantity.toString()
        // Both totals are prefixed with the currency and a space, for example a currency "KES" and
        // a total of 100 become "KES " followed by the formatted 100.
        val sfxPrice        = sfxCurrency + " " + stock.getFinalTotalPriceBeforeTax().toPricePlainString()
        val sfxTax          = "$sfxTaxRate%"
        val sfxTaxPrice     = sfxCurrency + " " + stock.getFinalTotalPrice().toPricePlainString()

        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderStockSaleConfirmProductTitle).text = outlet.name
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderStockSaleConfirmSubProductTitle).text = if (!SabianUtilities.IsStringEmpty(product.description)) product.description else product.name
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderStockSaleConfirmSKU).text = sku.name
        // The same quantity string fills both the units view and the items view.
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderStockSaleConfirmTotalUnits).text = sfxQuantity
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderStockSaleConfirmTotalItems).text = sfxQuantity
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderStockSaleConfirmBeforeTax).text = sfxPrice
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderStockSaleConfirmTotalTax).text = sfxTax
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderStockSaleConfirmTotal).text = sfxTaxPrice
    }
}
