/*
 * Relays debounce task events to the filter's state live data. Completion posts the result list as
 * a success, and cancel, error and loading map to the matching post calls.
 */
package com.nortatra.uwanjaniE.viewModels

import com.nortatra.uwanjaniE.adapters.stock.models.StockItem
import com.nortatra.uwanjaniE.structures.ProductStock
import com.dorbevan.utilities.tasks.debounce.OnDebounceTaskListener
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData

internal class FilterTaskListener<S : ProductStock, I : StockItem>(private val filter: ProductStockViewModel<S, I>.Filter) : OnDebounceTaskListener<Any?> {

    override fun onComplete(result: Any?) {
        // A result that is not an ArrayList throws ClassCastException here; the element types are
        // not checked.
        result as ArrayList<*>
        onComplete(result)
    }

    fun onComplete(result: ArrayList<*>) {
        filter.filter.postSuccess(StateData.Response(result as ArrayList<Any>))
    }

    override fun onCancel() = filter.filter.postCancel()

    override fun onError(e: Throwable) = filter.filter.postError(StateData.Response(e))

    override fun onLoading() = filter.filter.postLoading()

}
