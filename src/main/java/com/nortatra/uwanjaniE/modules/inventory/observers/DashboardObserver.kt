/*
 * Adds an inventory entry to the home dashboard by reacting to broadcast load events. update sends
 * activity load events to one handler and view model load events to another and ignores all
 * others. On a Home UI load it registers a click action under the key "inventory" that opens the
 * inventory dashboard screen. On a MainViewModel init or data load it adds the dashboard item
 * under that same key at position 6, so the key ties the tile to its action.
 */
package com.nortatra.uwanjaniE.modules.inventory.observers

import android.content.Intent
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.dashboard.models.DashboardItem
import com.nortatra.uwanjani.broadcasters.ActionActivityLoad
import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjaniE.broadcasters.EActionActivityLoad
import com.nortatra.uwanjaniE.activities.Home
import com.nortatra.uwanjaniE.helpers.EnterpriseHelper
import com.nortatra.uwanjaniE.modules.inventory.activities.InventoryDashboardActivity
import com.nortatra.uwanjaniE.viewModels.MainViewModel
import java.util.Observable

class DashboardObserver : SabianObserver() {
    /**
     * Fixed identifier for this observer.
     */
    override fun getID(): String = "ENTERPRISE_INVENTORY_ACTIVITY_DETECTOR"

    /**
     * The activity load payload is read from the observable itself, while the view model load
     * payload comes from arg and is cast.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (o is ActionActivityLoad) {
            loadActivity(payload = o.payload)
        } else if (o is ActionViewModelLoad) {
            loadViewModel(payload = arg as ActionViewModelLoad.Payload)
        }
    }

    /**
     * Acts only when the loaded activity is Home and the launch type is the UI load.
     */
    private fun loadActivity(payload: ActionActivityLoad.Payload) {
        val activity = payload.activity
        if (activity !is Home) return
        if (payload.launchType == EActionActivityLoad.ACTIVITY_LOAD_UI) {
            activity.registerDashboardKey("inventory") {
                val intent = Intent(activity, InventoryDashboardActivity::class.java)
                activity.startActivity(intent)
            }
        }

    }

    /**
     * Acts only for a MainViewModel on an init or data load; the tile name uses the global term
     * for Inventory.
     */
    private fun loadViewModel(payload: ActionViewModelLoad.Payload) {
        val viewModel = payload.viewModel
        if (viewModel !is MainViewModel) return
        if (payload.launchType in arrayOf(ActionViewModelLoad.VIEWMODEL_LOAD_INIT, ActionViewModelLoad.VIEWMODEL_LOAD_DATA)) {
            viewModel.addDashboardItem(
                    key = "inventory",
                    item = DashboardItem(
                            name = EnterpriseHelper.getGlobalTermFor("Inventory"),
                            description = "Manage inventory",
                            icon = R.drawable.vc_chart
                    ),
                    position = 6
            )
        }
    }


}
