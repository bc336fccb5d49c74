/*
 * Signals sales dashboard events: trigger() notifies observers with a Payload, then stores it in
 * payload. A Payload bundles an activity, a dashboard item, a type string such as ACTION_LOAD or
 * ACTION_CLICK, and a chainable canProceed flag.
 */
package com.nortatra.uwanjaniE.modules.sales.observables

import android.app.Activity

import com.nortatra.uwanjani.adapters.dashboard.models.DashboardItem
import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable

class ESalesActionDashboardLoad: SabianObserverable() {

    var payload: Payload? = null

    companion object
    {
        const val ACTION_LOAD = "load"
        const val ACTION_CLICK = "click"
    }

    fun trigger(payload: Payload)
    {
        this.setChanged()
        this.notifyObservers(payload)
        // Assigned after observers run, so during notification this still holds the previous
        // payload, or null on the first trigger.
        this.payload = payload
    }

    class Payload(var activity: Activity?, var dashboardItem: DashboardItem?, var type: String?)
    {
        var canProceed: Boolean = true
        fun setProceed(yes: Boolean): Payload {
            this.canProceed = yes; return this
        }
    }

}
