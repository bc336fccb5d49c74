/*
 * Supplies the search strings for each stock view item, read from the product, SKU and category of
 * its product stock.
 */
package com.nortatra.uwanjaniE.utilities.search

import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.dorbevan.utilities.tasks.search.SabianLinearDataSearcher
import com.nortatra.uwanjaniE.adapters.stock.models.StockViewItem

class StockViewSearcher(listener: OnLinearDataSearchListener) : SabianLinearDataSearcher<StockViewItem>(StockViewItem::class.java, listener) {

    override fun getSearchCriteria(content: StockViewItem): Array<String?> {
        val stock = content.productStock
        val sku = stock?.sku
        val product = stock?.product
        val category = product?.category
        // Any null link leaves null entries, while the two templates still produce text, printing
        // null for a missing part in both word orders.
        return arrayOf(product?.getName(),
            sku?.name,
            category?.name,
            "${product?.description} ${sku?.name}",
            "${sku?.name} ${product?.description}"
        )

    }
}
