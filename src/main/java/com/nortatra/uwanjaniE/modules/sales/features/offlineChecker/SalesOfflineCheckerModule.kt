/*
 * A feature module that wires this package's observers to their broadcast actions: init attaches
 * the view-model-load checker and the offline-submit cleaner observer, and deInit removes them.
 * The observer map is built only in init, so deInit before init does nothing. A second init
 * replaces the map, and deInit then removes only the observers in the current map.
 */
package com.nortatra.uwanjaniE.modules.sales.features.offlineChecker

import android.content.Context

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable
import com.nortatra.uwanjani.modules.SabianModule

class SalesOfflineCheckerModule : SabianModule() {

    /**
     * Maps each broadcast action to the observers attached to it; the linked map keeps insertion
     * order, so observers are set up and removed in the order listed.
     */
    private var observersList: LinkedHashMap<SabianObserverable, Array<SabianObserver>>? = null

    override fun init(context: Context) {
        initObservers(context)

        SabianUtilities.WriteLog("EA ${getID()} has been initialized")
    }

    override fun deInit(context: Context) {
        deInitObservers(context)

        SabianUtilities.WriteLog("EA ${getID()} feature has been deinitialized")
    }

    private fun initObservers(context: Context){
        observersList = linkedMapOf(
                ActionHelpers.getActionViewModelLoad() to
                        arrayOf<SabianObserver>(SalesOfflineCheckerObserver()),

                ActionHelpers.getActionOfflineDataSubmit() to
                        arrayOf<SabianObserver>(SalesOfflineCheckerCleanerObserver())
        )

        observersList?.forEach {
            for(feedback in it.value) {
                // Each observer is initialized with the context before it is added, so it is set
                // up before the action can notify it.
                feedback.init(context)
                it.key.addObserver(feedback)
            }
        }

        SabianUtilities.WriteLog("The ${getID()} feature has been initialized")
    }

    private fun deInitObservers(context: Context){
        observersList?.forEach {
            for(feedback in it.value) {
                // Teardown mirrors setup: deInit, then detach from the same action, in
                // registration order.
                feedback.deInit(context)
                it.key.deleteObserver(feedback)
            }
        }
    }

    override fun getID(): String {
        return "SalesOfflineCheckerModule"
    }
}
