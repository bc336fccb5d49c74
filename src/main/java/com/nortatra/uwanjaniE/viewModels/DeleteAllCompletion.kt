/*
 * Waits for the delete-all job, then sets the delete-all state to true. When UI updates are
 * wanted, it first posts the queued deletions (incremental mode only) and then signals a stock
 * change.
 */
package com.nortatra.uwanjaniE.viewModels

import com.nortatra.uwanjaniE.adapters.stock.models.StockItem
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.models.ProductStockUpdateModel

import kotlinx.coroutines.Job

internal suspend inline fun <S : ProductStock, I : StockItem> ProductStockViewModel<S, I>.deleteAllCompletion(
    task: Job,
    updateUI: Boolean,
    updateIncrementally: Boolean,
    deleteQueue: ArrayList<ProductStockUpdateModel<I>>
) {
    task.join()
    changeDeleteAllState(true)
    if (updateUI) {
        // toTypedArray posts a snapshot, so later changes to the queue do not alter the posted
        // value.
        if (updateIncrementally) deletedItems.postValue(deleteQueue.toTypedArray())
        onStockChanged()
    }
}
