/*
 * Plugs the sales features into the app's module lifecycle. init stores the context, enables the
 * sales action helpers, and builds a table mapping each broadcast action to its observers, then
 * registers them. deInit undoes both steps. The observer map is the state the two phases share, so
 * deInit detaches only the observers created by the latest init.
 */
package com.nortatra.uwanjaniE.modules.sales

import android.content.Context

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable
import com.nortatra.uwanjani.modules.SabianModule
import com.nortatra.uwanjaniE.modules.sales.observables.ESalesActionHelpers
import com.nortatra.uwanjaniE.modules.sales.observers.DataDownloadObserver
import com.nortatra.uwanjaniE.modules.sales.observers.InventoryDashboardObserver
import com.nortatra.uwanjaniE.modules.sales.observers.MainDashboardObserver
import com.nortatra.uwanjaniE.modules.sales.observers.OfflineListObserver
import com.nortatra.uwanjaniE.modules.sales.observers.OfflineSyncObserver
import com.nortatra.uwanjaniE.modules.sales.observers.SalesCustomerDashboardObserver
import com.nortatra.uwanjaniE.modules.sales.observers.UserSessionObserver

class SalesModule: SabianModule() {

    override fun getPriority(): Int = 97

    /**
     * Ordered map, so observers are initialised and attached in insertion order; it stays null
     * until init runs. If two action getters returned the same observable, the later put would
     * replace the earlier array.
     */
    private var observersList: LinkedHashMap<SabianObserverable, Array<SabianObserver>>? = null
    /**
     * initObservers and deInitObservers read this, so init and deInit each assign it before
     * calling them.
     */
    private lateinit var context: Context

    override fun getID(): String = "SalesModule"

    override fun init(context: Context) {
        this.context = context

        initFeatures()

        initObservers()

        SabianUtilities.WriteLog("The sales module has been initialized")
    }

    override fun deInit(context: Context) {
        this.context = context

        deInitFeatures()

        deInitObservers()
    }

    private fun initFeatures(){
        ESalesActionHelpers.init(true)
    }

    private fun deInitFeatures(){
        ESalesActionHelpers.deInit()
    }

    private fun initObservers(){
        observersList = LinkedHashMap()

        // MainDashboardObserver and InventoryDashboardObserver also appear under the activity-load
        // action. Each entry creates its own instances, so every registration is a separate object
        // that gets its own init and deInit.
        observersList!!.put(ActionHelpers.getActionViewModelLoad(), arrayOf(
            MainDashboardObserver(),
            InventoryDashboardObserver(),
            SalesCustomerDashboardObserver()
        ))

        observersList!!.put(ActionHelpers.getActionActivityLoad(), arrayOf(
            MainDashboardObserver(),
            InventoryDashboardObserver()
        ))

        observersList!!.put(ActionHelpers.getActionDataDownload(), arrayOf(
            DataDownloadObserver()
        ))

        observersList!!.put(ActionHelpers.getActionUserSessionLoad(), arrayOf(
            UserSessionObserver()
        ))

        observersList!!.put(ActionHelpers.getActionOfflineDataSubmit(), arrayOf(
            OfflineSyncObserver()
        ))

        observersList!!.put(ActionHelpers.getActionOfflineDataListLoad(), arrayOf(
            OfflineListObserver()
        ))

        if (observersList != null){
            for (entry in observersList!!.entries){
                val observable = entry.key

                for (observer in entry.value){
                    // The observer receives the context before it is attached, so it is ready when
                    // the observable first notifies it.
                    observer.init(context)
                    observable.addObserver(observer)
                }
            }
        }
    }

    private fun deInitObservers(){
        if (observersList != null){
            for (entry in observersList!!.entries){
                val observable = entry.key

                for (observer in entry.value){
                    // Teardown mirrors setup entry by entry: each observer is de-initialised and
                    // then detached from the same observable it was added to.
                    observer.deInit(context)
                    observable.deleteObserver(observer)
                }
            }
        }

        deInitFeatures()
    }
}
