/*
 * Waits for the pending price job to finish, then posts the new SKU, so the SKU is never posted
 * before pricing completes.
 */
package com.nortatra.uwanjaniE.viewModels

import com.nortatra.uwanjaniE.adapters.stock.models.StockItem
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjani.structures.SabianProductSku

import kotlinx.coroutines.Job

internal suspend fun <S : ProductStock, I : StockItem> ProductStockViewModel<S, I>.addNewStock(priceJob: Job, sku: SabianProductSku) {
    priceJob.join()
    onPostNewSku(sku)
}
