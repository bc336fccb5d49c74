/*
 * Signals sale events: each trigger() marks the observable changed, then notifies observers with
 * the SaleEventPayload.
 */
package com.nortatra.uwanjaniE.modules.sales.observables

import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable

class ESalesActionSaleObservable: SabianObserverable() {
    fun trigger(payload: SaleEventPayload)
    {
        this.setChanged()
        this.notifyObservers(payload)
    }
}
