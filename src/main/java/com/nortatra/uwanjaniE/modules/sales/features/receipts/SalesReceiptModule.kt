/*
 * Plugs the sale receipt feature into the app's module system by attaching observers to shared
 * observables. init builds a map from each observable to its observers, initialises each observer
 * with the context and then adds it. deInit walks the same map, de-initialising and removing each
 * observer. The map is the only state linking the two calls, so deInit only undoes what init last
 * set up, and it does nothing if init never ran.
 */
package com.nortatra.uwanjaniE.modules.sales.features.receipts

import android.content.Context

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable
import com.nortatra.uwanjani.modules.SabianModule
import com.nortatra.uwanjaniE.modules.sales.features.receipts.obsevers.OfflineSyncObserver
import com.nortatra.uwanjaniE.modules.sales.features.receipts.obsevers.SaleReceiptActivityObserver
import com.nortatra.uwanjaniE.modules.sales.features.receipts.obsevers.SaleReceiptNotificationViewModelObserver
import com.nortatra.uwanjaniE.modules.sales.features.receipts.obsevers.SaleReceiptObserver
import com.nortatra.uwanjaniE.modules.sales.features.receipts.obsevers.SaleReceiptsSyncViewModelObserver
import com.nortatra.uwanjaniE.modules.sales.observables.ESalesActionHelpers

import java.util.LinkedHashMap

class SalesReceiptModule : SabianModule() {

    /**
     * Insertion-ordered, so observers are initialised and removed in the order they are put in
     * below.
     */
    private var observersList: LinkedHashMap<SabianObserverable, Array<SabianObserver>>? = null

    override fun getID(): String {
        return "SalesReceiptModule"
    }

    override fun deInit(context: Context) {
        deInitObservers(context)
        SabianUtilities.WriteLog("EA The Sales Customer Receipt feature has been deinitialized")
    }
    override fun init(context: Context) {
        initObservers(context)
        SabianUtilities.WriteLog("EA Sales Receipt Feature Has Been initialized")
    }

    private fun initObservers(context: Context) {

        // Keys are the observables: the view-model load observable gets two observers, and each of
        // the others gets one.
        observersList  = LinkedHashMap()

        observersList!![ESalesActionHelpers.getActionSaleObservable()] = arrayOf(SaleReceiptObserver())
        observersList!![ActionHelpers.getActionOfflineDataSubmit()] = arrayOf(OfflineSyncObserver())

        observersList!![ActionHelpers.getActionViewModelLoad()] = arrayOf(
                SaleReceiptNotificationViewModelObserver(),
                SaleReceiptsSyncViewModelObserver()
        )

        observersList!![ActionHelpers.getActionActivityLoad()] = arrayOf(
                SaleReceiptActivityObserver()
        )

        // Each observer is initialised before it is added, so it is ready when the observable
        // first notifies it.
        observersList?.forEach { (ob, obs) ->
            obs.forEach {
                it.init(context)
                ob.addObserver(it)
            }
        }

    }

    private fun deInitObservers(context: Context) {
        observersList?.forEach { (ob, obs) ->
            obs.forEach {
                it.deInit(context)
                ob.deleteObserver(it)
            }
        }
    }
}
