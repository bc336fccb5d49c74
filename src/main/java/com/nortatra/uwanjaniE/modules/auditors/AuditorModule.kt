/*
 * Subscribes dashboard and inventory observers to two broadcasters while the module is active and
 * removes them again on deInit. initObservers maps each broadcaster to its own pair of observers,
 * initializes each observer and then subscribes it. deInitObservers walks the same map, calling
 * deInit before unsubscribing. Both steps use the context stored by the lifecycle call.
 */
package com.nortatra.uwanjaniE.modules.auditors

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable
import com.nortatra.uwanjani.modules.SabianModule
import com.nortatra.uwanjaniE.modules.auditors.observers.DashboardObserver
import com.nortatra.uwanjaniE.modules.auditors.observers.InventoryDashboardObserver

class AuditorModule : SabianModule() {

    /**
     * Stays null until init runs, so deInitObservers returns at once and calling deInit first does
     * nothing.
     */
    private var observersList: LinkedHashMap<SabianObserverable, Array<SabianObserver>>? = null
    private lateinit var context: Context

    override fun getPriority(): Int {
        return 99
    }

    override fun init(context: Context) {
        this.context = context

        initObservers()

        SabianUtilities.WriteLog("The product Audit module has been initialized")
    }

    override fun deInit(context: Context) {
        this.context = context

        deInitObservers()
    }

    private fun initObservers() {
        // LinkedHashMap keeps insertion order, so the view-model load observers are set up before
        // the activity load ones.
        observersList = LinkedHashMap()

        val vmlObservable = ActionHelpers.getActionViewModelLoad()

        val dashboard = DashboardObserver()

        val inventory = InventoryDashboardObserver()

        observersList!![vmlObservable] = arrayOf(dashboard, inventory)

        val viewLoad = ActionHelpers.getActionActivityLoad()

        // Each broadcaster gets its own observer instances
        observersList!![viewLoad] = arrayOf(DashboardObserver(), InventoryDashboardObserver())

        for ((observable, observers) in observersList!!) {
            for (observer in observers) {
                observer.init(context)
                observable.addObserver(observer)
            }
        }

    }

    private fun deInitObservers() {
        for ((observable, observers) in observersList ?: return) {
            for (observer in observers) {
                observer.deInit(context)
                observable.deleteObserver(observer)
            }
        }
    }

    override fun getID(): String {
        return "AuditModule"
    }
}
