/*
 * Registers the warehouse feature's observers with the app's broadcast actions when the module
 * starts, and removes them when it stops. initObservers builds a map from each observable action
 * to the observers it feeds, initialises every observer with the stored context and subscribes it.
 * deInitObservers walks the same map to de-initialise and unsubscribe each one. The map is the
 * state the two steps share, so deInit undoes only what the last init registered.
 */
package com.nortatra.uwanjaniE.modules.warehouse

import android.content.Context

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.broadcasters.ActionActivityLoad
import com.nortatra.uwanjani.broadcasters.ActionDataLoader
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable
import com.nortatra.uwanjani.modules.SabianModule
import com.nortatra.uwanjaniE.modules.warehouse.observers.DashboardObserver
import com.nortatra.uwanjaniE.modules.warehouse.observers.DataDownloadObserver
import com.nortatra.uwanjaniE.modules.warehouse.observers.InventoryDashboardObserver

class WareHouseModule: SabianModule() {
    private lateinit var context: Context
    /**
     * Null until init runs, in which case deInitObservers does nothing.
     */
    private var observersList: LinkedHashMap<SabianObserverable, Array<SabianObserver>>? = null

    override fun init(context: Context) {
        this.context = context
        initObservers()
        SabianUtilities.WriteLog("The warehouse module has been initialized")
    }

    override fun deInit(context: Context) {
        // Stored again so observers are de-initialised with the context passed now.
        this.context = context
        deInitObservers()
    }

    private fun initObservers() {
        observersList = LinkedHashMap()
        // The view-model-load and activity-load actions each get their own new instances, so no
        // observer object is subscribed to two actions.
        observersList!![ActionHelpers.getActionViewModelLoad()] = arrayOf(DashboardObserver(), InventoryDashboardObserver())
        observersList!![ActionHelpers.getActionActivityLoad()] = arrayOf(DashboardObserver(), InventoryDashboardObserver())
        observersList!![ActionHelpers.getActionDataDownload()] = arrayOf(DataDownloadObserver())

        observersList?.forEach { (observerable, observers) ->
            observers.forEach { observer ->
                observer.init(context)
                observerable.addObserver(observer)
            }
        }
    }

    private fun deInitObservers() {
        observersList?.forEach { (observerable, observers) ->
            observers.forEach { observer ->
                observer.deInit(context)
                observerable.deleteObserver(observer)
            }
        }
    }

    override fun getID() = "WarehouseModule"

    override fun getPriority() = 99

}
