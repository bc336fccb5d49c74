/*
 * Waits for a validation job, then reports through validate. If the shared reference holds no
 * error, it posts the selected stock as a success and runs onComplete.
 */
package com.nortatra.uwanjaniE.viewModels

import com.nortatra.uwanjaniE.adapters.stock.models.StockItem
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.structures.SabianException

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Job

internal suspend inline fun <S : ProductStock, I : StockItem> ProductStockViewModel<S, I>.runValidateAfterJob(
    validateJob: Job,
    error: Ref.ObjectRef<SabianException?>,
    onComplete: () -> Unit
) {
    validateJob.join()
    if (error.element == null) {
        validate.postSuccess(StateData.Response(_selectedStock))
        onComplete()
    } else
        validate.postError(
            StateData.Response(
                error.element!!.title,
                error.element!!.message ?: "Error",
                error.element!!
            )
        )
}
