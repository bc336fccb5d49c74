/*
 * Turns the sales tax generation feature on and off by attaching observers to the repository-load
 * observable. On init it builds a fresh map from that observable to a new
 * SaleTaxGenerationRepositoryObserver, initialises each observer with the context and registers
 * it. On deInit it runs the same steps in reverse. Before the first init the map is null, so
 * deInit does nothing.
 */
package com.nortatra.uwanjaniE.modules.sales.features.taxGeneration

import android.content.Context

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable
import com.nortatra.uwanjani.modules.SabianModule
import com.nortatra.uwanjaniE.modules.sales.features.taxGeneration.observers.SaleTaxGenerationRepositoryObserver

class SaleTaxGenerationModule: SabianModule() {

    // MARK: Class members
    private var observersList: LinkedHashMap<SabianObserverable, Array<SabianObserver>>? = null


    // MARK: Class overrides
    override fun init(context: Context) {
        initObservers(context)
        SabianUtilities.WriteLog("EA sales tax generator feature has been initialized")
    }

    override fun deInit(context: Context) {
        deInitObservers(context)
        SabianUtilities.WriteLog("EA sales tax generator feature has been deinitialized")
    }

    override fun getID(): String
    {
        return "SaleTaxGenerationModule"
    }

    // MARK: Observers
    private fun initObservers(context: Context)
    {
        // A new map and new observer instances are created on every init.
        observersList = LinkedHashMap()
        observersList!![ActionHelpers.getActionRepositoryLoad()] = arrayOf<SabianObserver>(SaleTaxGenerationRepositoryObserver())


        // Initialize all observers for every observable and add them to their respective observables
        observersList?.forEach { (observable, observers) ->
            observers.forEach {
                // The observer is initialised before it is attached, so it is ready before any
                // notification reaches it.
                it.init(context)
                observable.addObserver(it)
            }
        }


        SabianUtilities.WriteLog("The sales tax generator feature has been initialized")

    }

    private fun deInitObservers(context: Context)
    {

        //DeInitialise all observers for every observable and detach them from their respective observables
        observersList?.forEach { (observable, observers) ->
            observers.forEach {
                // The map is not cleared, so calling deInit again repeats both steps on the same
                // observers.
                it.deInit(context)
                observable.deleteObserver(it)
            }
        }
    }
}
