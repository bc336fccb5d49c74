package com.nortatra.uwanjaniE.viewModels

import com.nortatra.uwanjani.structures.SabianProductSku

import kotlinx.coroutines.Job

internal suspend fun <S, I> ProductStockViewModel<S, I>.addNewStock(priceJob: Job, sku: SabianProductSku) {
    // Posts the new SKU only after the price job finishes.
    priceJob.join()
    onPostNewSku(sku)
}
