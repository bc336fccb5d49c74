/*
 * After the sync job ends, publishes the backing content, stock and selected-stock values to their
 * live data, then calls afterProductsLoad.
 */
package com.nortatra.uwanjaniE.viewModels

import com.nortatra.uwanjaniE.adapters.stock.models.StockItem
import com.nortatra.uwanjaniE.structures.ProductStock
import kotlinx.coroutines.Job

internal suspend inline fun <S : ProductStock, I : StockItem> ProductStockViewModel<S, I>.initAfterSync(syncJob: Job) {
    syncJob.join()
    content.postValue(_content)
    stock.postValue(_stock)
    selectedStock.postValue(_selectedStock)
    afterProductsLoad()
}
