package com.nortatra.uwanjaniE.viewModels

import kotlinx.coroutines.Job

internal suspend inline fun <S, I> ProductStockViewModel<S, I>.initAfterSync(syncJob: Job) {
    syncJob.join()
    // Values are posted only after sync has finished populating them.
    content.postValue(_content)
    stock.postValue(_stock)
    selectedStock.postValue(_selectedStock)
    afterProductsLoad()
}
