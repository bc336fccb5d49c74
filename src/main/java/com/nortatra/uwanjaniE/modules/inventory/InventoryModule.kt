/*
 * Registers dashboard observers with the app's load broadcasts when the module starts, and removes
 * them when it stops. init stores the context and builds a map from each observerable to the
 * observers it feeds. It then calls init on every observer and attaches it to its observerable.
 * deInit walks the same map in insertion order to deInit and detach each observer. The map is the
 * only shared state, so deInit undoes only what the last init built.
 */
package com.nortatra.uwanjaniE.modules.inventory

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable
import com.nortatra.uwanjani.modules.SabianModule
import com.nortatra.uwanjaniE.modules.inventory.observers.DashboardObserver
import java.util.LinkedHashMap

class InventoryModule : SabianModule() {

    override fun getID(): String = "InventoryModule"
    override fun getPriority(): Int = 90

    private var observersList: LinkedHashMap<SabianObserverable, Array<SabianObserver>>? = null
    private lateinit var context: Context

    override fun init(context: Context) {
        this.context = context
        initObservers()
        SabianUtilities.WriteLog("The sales module has been initialized");
    }

    override fun deInit(context: Context) {
        this.context = context
        deInitObservers()
    }

    private fun initObservers() {
        //Init the observerables
        var obserables = LinkedHashMap<SabianObserverable, Array<SabianObserver>>()
        // Each key gets its own DashboardObserver instance, so the view-model load and activity
        // load broadcasts never share an observer object.
        observersList = obserables

        observersList!!.put(
            ActionHelpers.getActionViewModelLoad(),
            arrayOf(DashboardObserver())
        )

        observersList!!.put(
            ActionHelpers.getActionActivityLoad(),
            arrayOf(DashboardObserver())
        )

        //Add them all
        observersList?.forEach { entry ->
            entry.value.forEach { sabianObserver ->
                //Initialize the observer
                sabianObserver.init(context)

                //Register observer with the observerable
                entry.key.addObserver(sabianObserver)
            }
        }
    }

    private fun deInitObservers() {
        //Remove them all
        observersList?.forEach { entry ->
            entry.value.forEach { sabianObserver ->
                //deinit the observer
                sabianObserver.deInit(context)

                //Remove observer
                entry.key.deleteObserver(sabianObserver)
            }
        }
    }
}
