/*
 * Attaches the factory module's observers to the app's broadcast actions and detaches them again.
 * init stores the context, then maps each observable action (view model load, activity load, data
 * download) to its observers, initialising each observer before adding it. deInit walks the same
 * map, so it only has an effect after init has built it.
 */
package com.nortatra.uwanjaniE.modules.factory

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable
import com.nortatra.uwanjani.modules.SabianModule
import com.nortatra.uwanjaniE.modules.factory.observers.DashboardObserver
import com.nortatra.uwanjaniE.modules.factory.observers.DataDownloadObserver
import com.nortatra.uwanjaniE.modules.factory.observers.InventoryDashboardObserver
import java.util.LinkedHashMap

class FactoryModule: SabianModule () {

    private lateinit var context: Context
    /**
     * Insertion order is kept, so observers are attached and detached in the order they are
     * declared.
     */
    private var observersList: LinkedHashMap<SabianObserverable, Array<SabianObserver>>? = null

    override fun init(context: Context) {
        this.context = context
        initObservers()
        SabianUtilities.WriteLog("The factory module has been initialized")
    }

    override fun deInit(context: Context) {
        // The context is refreshed before the observers receive it in deInit.
        this.context = context
        deInitObservers()
    }

    /** @Purpose Initialize the app observers*/
    private fun initObservers () {
        //Initialize the observers map
        observersList = LinkedHashMap<SabianObserverable, Array<SabianObserver>> ()

        // => Dashboards observers
        observersList!!.put(ActionHelpers.getActionViewModelLoad(), arrayOf(
            DashboardObserver(),
            InventoryDashboardObserver()))
        // => Activity loader observers
        observersList!!.put(ActionHelpers.getActionActivityLoad(), arrayOf(
            DashboardObserver(),
            InventoryDashboardObserver()))

        // => Module data downloads observers
        observersList!!.put(ActionHelpers.getActionDataDownload(), arrayOf(
            DataDownloadObserver()))

        //Loop through the observers
        observersList?.forEach { (observable, observers) ->
            observers.forEach {
                // Each observer is initialised before it is attached, so it has its context before
                // any notification. Each action gets its own observer instances.
                it.init(context)
                observable.addObserver(it)
            }
        }
    }

    /** @Purpose De-Initialize the app observers*/
    private fun deInitObservers () {
        // Null when init never ran; then nothing is detached.
        observersList?.let {
            it.forEach { (observable, observers) ->
                observers.forEach {
                    it.deInit(context)
                    observable.deleteObserver(it)
                }
            }
        }
    }

    override fun getID(): String {
        return "FactoryModule"
    }

    override fun getPriority(): Int {
        return 100
    }
}
