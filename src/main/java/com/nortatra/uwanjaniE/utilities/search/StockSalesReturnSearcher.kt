/*
 * Supplies the search strings for each sales return item, read from the product, SKU and category
 * of the product stock return it holds.
 */
package com.nortatra.uwanjaniE.utilities.search

import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.dorbevan.utilities.tasks.search.SabianLinearDataSearcher
import com.nortatra.uwanjaniE.adapters.sales.models.StockSalesReturnItem

class StockSalesReturnSearcher(listener: OnLinearDataSearchListener) : SabianLinearDataSearcher<StockSalesReturnItem>(StockSalesReturnItem::class.java, listener) {

    override fun getSearchCriteria(content: StockSalesReturnItem): Array<String?> {
        val stock = content.productStockReturn
        val sku = stock?.sku
        val product = stock?.product
        val category = product?.category
        // The array always has five entries; the joined pair carries description and SKU name in
        // both orders, and a null part becomes the text null.
        return arrayOf(product?.getName(),
            sku?.name,
            category?.name,
            "${product?.description} ${sku?.name}",
            "${sku?.name} ${product?.description}"
        )


    }
}
