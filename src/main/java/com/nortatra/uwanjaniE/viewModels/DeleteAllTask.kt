/*
 * Deletes each item of a referenced list through deleteItem, and can queue every deletion with its
 * index for later incremental UI updates.
 */
package com.nortatra.uwanjaniE.viewModels

import com.nortatra.uwanjaniE.adapters.stock.models.StockItem
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.models.ProductStockUpdateModel

import kotlin.jvm.internal.Ref

internal inline fun <S : ProductStock, I : StockItem> ProductStockViewModel<S, I>.deleteAllTask(
    items: Ref.ObjectRef<List<I>>,
    onlyDeleteSelectedItems: Boolean,
    updateUI: Boolean,
    updateIncrementally: Boolean,
    deleteQueue: ArrayList<ProductStockUpdateModel<I>>
) {
    val itemCount = items.element.size
    for (x in 0 until itemCount) {
        var item = items.element[x]
        // In selected-only mode the position comes from getItemIndex, and -1 skips an item that is
        // not found; otherwise the loop position x is used directly.
        var index = if (onlyDeleteSelectedItems) getItemIndex(item) else x
        if (index > -1) {
            if (onlyDeleteSelectedItems)
                // The model's own item at that index replaces the passed one before it is deleted.
                item = getItem(index)
            deleteItem(item, true, false)
            if (updateUI && updateIncrementally)
                deleteQueue.add(ProductStockUpdateModel(item, index))
        }
    }
}
