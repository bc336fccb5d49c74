/*
 * Ties the sales printer observers to the app's broadcast observables for the life of the module.
 * init builds an ordered map from two observables, repository-load and view-model-load, to their
 * observer arrays. It then initializes each observer with the context and adds it to its
 * observable. deInit walks the same map, deinitializing and deleting each observer, so it only
 * reaches observers registered by this instance's init.
 */
package com.nortatra.uwanjaniE.modules.sales.features.printer

import android.content.Context

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable
import com.nortatra.uwanjani.modules.SabianModule
import com.nortatra.uwanjaniE.modules.sales.features.printer.observers.SalesReceiptPrinterRepositoryObserver
import com.nortatra.uwanjaniE.modules.sales.features.printer.observers.SalesReceiptPrinterViewModelObserver

import java.util.LinkedHashMap

class SalesPrinterModule : SabianModule() {
    /**
     * Insertion order fixes registration order, repository observers before view-model observers;
     * the map stays null until init runs.
     */
    private var observersList: LinkedHashMap<SabianObserverable,
            Array<SabianObserver>>? = null

    override fun init(context: Context) {
        // Initialize observers
        initObservers(context)

        SabianUtilities.WriteLog("EA sales printer feature has been initialized")
    }

    override fun deInit(context: Context) {
        // De-initialize observers
        deInitObservers(context)

        SabianUtilities.WriteLog("EA sales printer feature has been deinitialized")
    }

    private fun initObservers(context : Context) {
        // Observable to observers
        observersList = LinkedHashMap()
        val actionRepositoryLoad = ActionHelpers.getActionRepositoryLoad()
        observersList!![actionRepositoryLoad] = arrayOf(
            SalesReceiptPrinterRepositoryObserver(),
        )
        val actionViewModelLoad = ActionHelpers.getActionViewModelLoad()
        observersList!![actionViewModelLoad] = arrayOf(
            SalesReceiptPrinterViewModelObserver()
        )

        // Initialize & add observers
        observersList?.apply {
            for ((observable, observers) in entries) {
                for (observer in observers) {
                    // The observer gets its context before it is attached, so it is ready before
                    // the observable can notify it.
                    observer.init(context)
                    observable.addObserver(observer)
                }
            }
        }

        SabianUtilities.WriteLog("The sales tax generator feature has been initialized")
    }

    private fun deInitObservers(context : Context) {
        // If init never ran, the map is null and nothing is removed.
        observersList?.apply {
            for ((observable, observers) in entries) {
                for (observer in observers) {
                    // Mirrors init for each entry: the observer is deinitialized, then detached
                    // from the same observable.
                    observer.deInit(context)
                    observable.deleteObserver(observer)
                }
            }
        }
    }

    override fun getID(): String {
        return "SalesPrinterModule"
    }
}
