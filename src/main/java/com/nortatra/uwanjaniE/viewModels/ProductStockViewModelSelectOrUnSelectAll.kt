/*
 * Adds a suspending step to ProductStockViewModel that waits for a job, sets the select-all state
 * and, if asked, publishes queued item updates before calling onStockChanged.
 */
package com.nortatra.uwanjaniE.viewModels

import com.nortatra.uwanjaniE.adapters.stock.models.StockItem
import com.nortatra.uwanjaniE.models.ProductStockUpdateModel
import com.nortatra.uwanjaniE.structures.ProductStock
import kotlinx.coroutines.Job

suspend fun <S : ProductStock, I : StockItem> ProductStockViewModel<S, I>.selectOrUnSelectAllTask(
    task: Job,
    isSelected: Boolean,
    updateUI: Boolean,
    updateIncrementally: Boolean,
    updateQueue: ArrayList<ProductStockUpdateModel<I>>
) {

    // Wait for the pending task to finish before applying the new selection state
    task.join()

    changeSelectAllState(isSelected)

    // With updateUI false, only the selection state changes.
    if (updateUI) {

        if (updateIncrementally) {
            // toTypedArray copies the queue, so later edits to it are not posted.
            updateItems.postValue(updateQueue.toTypedArray())
        }

        onStockChanged()
    }
}
