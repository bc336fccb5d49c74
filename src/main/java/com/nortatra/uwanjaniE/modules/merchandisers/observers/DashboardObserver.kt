/*
 * Adds a merchandiser entry to the dashboard and handles its clicks, reacting to two kinds of
 * broadcast events. When a MainViewModel reports an init or data load, it adds a dashboard item
 * under the key "merchandiser". When a Home activity loads its UI, it registers a click handler
 * under that same key. On click, the handler broadcasts a sales dashboard event and opens
 * MerchandiserMainActivity only if that event's payload allows it.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.observers

import android.content.Intent
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.dashboard.models.DashboardItem
import com.nortatra.uwanjani.broadcasters.ActionActivityLoad
import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjaniE.broadcasters.EActionActivityLoad
import com.nortatra.uwanjaniE.activities.Home
import com.nortatra.uwanjaniE.helpers.EnterpriseHelper
import com.nortatra.uwanjaniE.modules.merchandisers.activities.MerchandiserMainActivity
import com.nortatra.uwanjaniE.modules.sales.observables.ESalesActionDashboardLoad
import com.nortatra.uwanjaniE.modules.sales.observables.ESalesActionHelpers
import com.nortatra.uwanjaniE.viewModels.MainViewModel
import java.util.Observable

class DashboardObserver: SabianObserver() {

    override fun update(sender: Observable?, o: Any?) {
        SabianUtilities.WriteLog("The merchandiser has received the dashboard event")

        // Dispatches on the sender's type, then casts the payload with an unchecked cast, so a
        // payload of a different type throws ClassCastException.
        if (sender is ActionActivityLoad) {
            this.loadActivity(o as ActionActivityLoad.Payload)
        }

        else if (sender is ActionViewModelLoad) {
            this.loadViewModel(o as ActionViewModelLoad.Payload)
        }
    }

    /**
     * Handles the activity load event
     */
    private fun loadActivity (payload: ActionActivityLoad.Payload) {
        /** Get the activity instance */
        val activity = payload.activity

        if (activity !is Home) return

        // Only the UI load stage registers the handler; other launch types fall through and do
        // nothing.
        when (payload.launchType) {
            EActionActivityLoad.ACTIVITY_LOAD_UI -> {
                /** Register the module listener */
                activity.registerDashboardKey("merchandiser") { item ->
                    /** Notify about the dashboard event */
                    ESalesActionHelpers.getActionDashboardLoad().trigger(ESalesActionDashboardLoad.Payload(activity, item, "click"))

                    // Reads canProceed back from the action's stored payload after trigger, so a
                    // value set while the click event was broadcast decides the launch; the !!
                    // throws if the payload or canProceed is null.
                    val canProceed = ESalesActionHelpers
                            .getActionDashboardLoad()
                            .payload
                            ?.canProceed!!

                    if (canProceed) {
                        val intent = Intent(activity, MerchandiserMainActivity::class.java)
                        activity.startActivity(intent)
                    }
                    else {
                        SabianUtilities.WriteLog("Dashboard event handled")
                    }
                }
            }
        }
    }

    /**
     * Handles the dashboard view model load
     */
    private fun loadViewModel(payload: ActionViewModelLoad.Payload) {
        /** Get the view model instance */
        val viewModel = payload.viewModel

        if (viewModel !is MainViewModel) return

        when (payload.launchType) {
            // Runs for both init and data loads, so addDashboardItem is called again under the
            // same key on every data load.
            ActionViewModelLoad.VIEWMODEL_LOAD_INIT, ActionViewModelLoad.VIEWMODEL_LOAD_DATA -> {
                viewModel.addDashboardItem("merchandiser", DashboardItem(EnterpriseHelper.getGlobalTermFor("Merchandiser"), "Merchandising", R.drawable.vc_edit_white), 4)
            }
        }
    }

    /**
     * Returns the id for the observer
     */
    override fun getID(): String {
        // Fixed string that identifies this observer.
        return "ENTERPRISE_MERCHANDISER_ACTIVITY_DETECTOR"
    }

}
