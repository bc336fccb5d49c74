/*
 * Registers the direct retail feature as a module that listens to activity load and data download
 * broadcasts. init sets the context, initializes both helper classes, then maps each observable to
 * its observer and initializes and attaches each one. deInit detaches the observers recorded in
 * that map, in the same order.
 */
package com.nortatra.uwanjaniE.modules.sales.features.directRetail

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable
import com.nortatra.uwanjani.modules.SabianModule
import com.nortatra.uwanjaniE.broadcasters.EActionHelpers
import com.nortatra.uwanjaniE.modules.sales.features.directRetail.observers.DataDownloadObserver
import com.nortatra.uwanjaniE.modules.sales.features.directRetail.observers.SalesActivityObserver

class SalesDirectRetailModule: SabianModule() {
    override fun getID(): String = "SalesDirectRetailModule"
    private var observersList = linkedMapOf<SabianObserverable, Array<SabianObserver>>()
    private lateinit var context: Context

    override fun init(context: Context) {
        this.context = context
        initObservers()
        SabianUtilities.WriteLog("EA Sales Direct Retail Feature Has Been initialized")
    }

    override fun deInit(context: Context) {
        this.context = context
        deInitObservers()
        SabianUtilities.WriteLog("EA The Sales Direct Retail feature has been deinitialized")
    }

    private fun initObservers() {
        // Both helpers are initialized before their observables are fetched below.
        EActionHelpers.init()
        ActionHelpers.init()
        // Starts a fresh map on each init, so deInitObservers acts only on the observers this call
        // records.
        observersList = linkedMapOf()

        ActionHelpers.getActionActivityLoad().let {
            observersList[it] = arrayOf(SalesActivityObserver())
        }

        ActionHelpers.getActionDataDownload().let {
            observersList[it] = arrayOf(DataDownloadObserver())
        }

        // Each observer receives the context through init before it is added, so it is set up
        // before its observable can deliver an update.
        for ((observable, observers) in observersList) {
            for (observer in observers) {
                observer.init(context)
                observable.addObserver(observer)
            }
        }

        SabianUtilities.WriteLog("The Sales Direct Retail feature has been initialized")
    }

    /**
     * Deinitializes each observer and then removes it from the same observable it was added to.
     */
    private fun deInitObservers() {
        for ((observable, observers) in observersList) {
            for (observer in observers) {
                observer.deInit(context)
                observable.deleteObserver(observer)
            }
        }
    }

}
