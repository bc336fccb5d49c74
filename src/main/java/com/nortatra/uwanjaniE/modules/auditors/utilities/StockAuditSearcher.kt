/*
 * Supplies the strings a linear search matches each stock audit item against: the product, SKU and
 * category names, plus the product and SKU names joined with a space in both orders.
 */
package com.nortatra.uwanjaniE.modules.auditors.utilities

import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.dorbevan.utilities.tasks.search.SabianLinearDataSearcher
import com.nortatra.uwanjaniE.modules.auditors.adapters.stock.models.StockAuditItem

class StockAuditSearcher(listener: OnLinearDataSearchListener) : SabianLinearDataSearcher<StockAuditItem>(StockAuditItem::class.java, listener){


    override fun getSearchCriteria(content: StockAuditItem): Array<String?> {
        // Each link in the chain from productStock to category may be null, so any entry in the
        // returned array may be null.
        val productStock = content.productStock;
        val sku  = productStock?.sku;
        val product = productStock?.product;
        val category = product?.category;
        return arrayOf(
            product?.name,
            sku?.name,
            category?.name,
            "${product?.name} ${sku?.name}",
            "${sku?.name} ${product?.name}",
           );
    }
}
