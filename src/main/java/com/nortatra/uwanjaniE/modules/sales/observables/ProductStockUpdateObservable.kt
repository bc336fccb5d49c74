/*
 * Signals stock updates: each trigger() call marks it changed, then notifies observers with the
 * given ProductStockUpdatePayload.
 */
package com.nortatra.uwanjaniE.modules.sales.observables

import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable
import com.nortatra.uwanjaniE.modules.sales.structures.ProductStockUpdatePayload

class ProductStockUpdateObservable: SabianObserverable() {
    fun trigger(payload: ProductStockUpdatePayload)
    {
        this.setChanged()
        this.notifyObservers(payload)
    }
}
