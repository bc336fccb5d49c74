/*
 * Turns a selection in a list modal into a category filter: the item's value is cast to a product
 * category and passed to byCategory.
 */
package com.nortatra.uwanjaniE.viewModels

import com.nortatra.uwanjaniE.adapters.stock.models.StockItem
import com.nortatra.uwanjaniE.structures.ProductStock
import com.dorbevan.modals.SabianListModal
import com.nortatra.uwanjani.structures.SabianProductCategory

internal class CategorySelectListener<S : ProductStock, I : StockItem>(private val filter: ProductStockViewModel<S, I>.Filter) :
    (SabianListModal.ListItem) -> Unit {
    override fun invoke(it: SabianListModal.ListItem) = filter.byCategory(it.value as SabianProductCategory)
}
