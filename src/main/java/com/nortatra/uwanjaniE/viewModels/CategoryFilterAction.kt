/*
 * Narrows the view model's full item list to the items whose product category equals one category.
 * It rebuilds the visible content list in place and returns that list, holding the filter object
 * as the lock while it does so.
 */
package com.nortatra.uwanjaniE.viewModels

import com.nortatra.uwanjaniE.adapters.stock.models.StockItem
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjani.structures.SabianProductCategory

internal class CategoryFilterAction<S : ProductStock, I : StockItem>(
    private val filter: ProductStockViewModel<S, I>.Filter,
    private val model: ProductStockViewModel<S, I>,
    private val category: SabianProductCategory
) : () -> ArrayList<I> {
    override fun invoke(): ArrayList<I> {
        synchronized(filter) {
            model._content.clear()
            val categoryFilterResult = ArrayList<I>()
            // The index into _allContent goes to getGeneralItem, so the two must stay aligned; an
            // item with a null stock or product never matches.
            model._allContent.forEachIndexed { index, it ->
                val generalItem = model.getGeneralItem(index)
                if (generalItem.productStock?.product?.category == category)
                    categoryFilterResult.add(it as I)
            }
            model._content.addAll(categoryFilterResult)
        }
        return model._content as ArrayList<I>
    }
}
