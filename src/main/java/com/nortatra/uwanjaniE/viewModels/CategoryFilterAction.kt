package com.nortatra.uwanjaniE.viewModels

import com.nortatra.uwanjani.structures.SabianProductCategory

internal class CategoryFilterAction<S, I>(
    private val filter: ProductStockViewModel<S, I>.Filter,
    private val model: ProductStockViewModel<S, I>,
    private val category: SabianProductCategory
) : () -> ArrayList<I> {
    override fun invoke(): ArrayList<I> {
        // Locking on the filter keeps concurrent filters from interleaving the clear and refill of
        // _content.
        synchronized(filter) {
            model._content.clear()
            val categoryFilterResult = ArrayList<I>()
            model._allContent.forEachIndexed { index, it ->
                val generalItem = model.getGeneralItem(index)
                if (generalItem.productStock?.product?.category == category)
                    categoryFilterResult.add(it)
            }
            model._content.addAll(categoryFilterResult)
        }
        return model._content
    }
}
