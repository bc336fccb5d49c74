/*
 * Attaches the merchandiser observers to app-wide action observables on init and detaches them on
 * deInit. initObservers maps each action to an array of new observer instances, then initializes
 * each observer with the context before adding it. deInitObservers walks the same map to
 * deinitialize and delete each observer, so deInit only has an effect after init has built the
 * map.
 */
package com.nortatra.uwanjaniE.modules.merchandisers

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable
import com.nortatra.uwanjani.modules.SabianModule
import com.nortatra.uwanjaniE.modules.merchandisers.observers.BottomMenuObserver
import com.nortatra.uwanjaniE.modules.merchandisers.observers.DashboardObserver
import com.nortatra.uwanjaniE.modules.merchandisers.observers.OfflineListObserver
import com.nortatra.uwanjaniE.modules.merchandisers.observers.OfflineSyncObserver
import com.nortatra.uwanjaniE.modules.merchandisers.observers.SalesCustomerMerchandiserDashboardObserver

class MerchandiserModule: SabianModule() {
    /**
     * Stays null until init runs; while it is null, deInitObservers does nothing.
     */
    private var observersList: LinkedHashMap<SabianObserverable, Array<SabianObserver>>? = null
    private lateinit var context: Context

    override fun init(context: Context) {
        this.context = context
        initObservers()
        SabianUtilities.WriteLog("The merchandiser module has been initialized")
    }

    override fun deInit(context: Context) {
        // The context passed here is the one handed to each observer's deInit.
        this.context = context
        deInitObservers()
    }

    private fun initObservers() {
        observersList = LinkedHashMap()

        observersList?.set(
            ActionHelpers.getActionActivityLoad(),
            arrayOf(
                DashboardObserver(),
                BottomMenuObserver(),
                SalesCustomerMerchandiserDashboardObserver()
            )
        )

        // These are new instances separate from those on the activity-load action, so each
        // observable holds its own observer objects.
        observersList?.set(
            ActionHelpers.getActionViewModelLoad(),
            arrayOf(
                DashboardObserver(),
                BottomMenuObserver(),
                SalesCustomerMerchandiserDashboardObserver()
            )
        )

        observersList?.set(
            ActionHelpers.getActionOfflineDataSubmit(),
            arrayOf(
                OfflineSyncObserver()
            )
        )

        observersList?.set(
            ActionHelpers.getActionOfflineDataListLoad(),
            arrayOf(
                OfflineListObserver()
            )
        )

        // LinkedHashMap keeps insertion order, so observers are initialized and added action by
        // action in the order they are set above.
        observersList?.forEach { (t, u) ->
            u.forEach { el ->
                el.init(context)
                // init(context) runs before addObserver, so an observer is set up before it can
                // receive any notification.
                t.addObserver(el)
            }
        }
    }

    private fun deInitObservers() {
        observersList?.forEach { (t, u) ->
            u.forEach { el ->
                el.deInit(context)
                t.deleteObserver(el)
            }
        }
    }

    override fun getID(): String {
        return "MerchandiserModule"
    }
}
