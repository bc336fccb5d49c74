/*
 * Adds a sales entry to the main Home dashboard. A view model load on MainViewModel adds an item
 * titled with the global "Retail" term. An activity load on Home registers a click handler under
 * the same "sales" key. On a click, the handler first triggers a sales dashboard load broadcast.
 * It opens SalesHomeActivity only if that broadcaster's payload still reports that it can proceed.
 */
package com.nortatra.uwanjaniE.modules.sales.observers

import android.content.Intent

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.dashboard.models.DashboardItem
import com.nortatra.uwanjani.broadcasters.ActionActivityLoad
import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjaniE.activities.Home
import com.nortatra.uwanjaniE.broadcasters.EActionActivityLoad
import com.nortatra.uwanjaniE.helpers.EnterpriseHelper
import com.nortatra.uwanjaniE.modules.sales.activities.SalesHomeActivity
import com.nortatra.uwanjaniE.modules.sales.observables.ESalesActionDashboardLoad
import com.nortatra.uwanjaniE.modules.sales.observables.ESalesActionHelpers
import com.nortatra.uwanjaniE.viewModels.MainViewModel

import java.util.Observable

class MainDashboardObserver: SabianObserver() {

    override fun getID(): String {
        // Fixed ID string for this observer.
        return "ENTERPRISE_SALES_ACTIVITY_DETECTOR"
    }

    override fun update(observable: Observable?, data: Any?) {

        if(observable is ActionActivityLoad) {
            val payload = observable.payload
            this.loadActivity(payload)
            return
        }

        if(observable is ActionViewModelLoad) {
            // This is a hard cast, so data of any other type throws ClassCastException.
            this.loadViewModel(data as ActionViewModelLoad.Payload)
            return
        }

    }

    private fun loadActivity(payload: ActionActivityLoad.Payload) {

        // Only the Home activity gets the handler; every other activity returns early.
        val activity: Home = if(payload.activity is Home) payload.activity as Home else {
            return
        }

        // Add the sales item
        if(payload?.launchType == EActionActivityLoad.ACTIVITY_LOAD_UI) {

            activity.registerDashboardKey("sales") {

                // The broadcast carries the activity, the handler's argument and the "click"
                // source. It must fire before the check below, which reads the same broadcaster's
                // payload.
                ESalesActionHelpers.getActionDashboardLoad().trigger(ESalesActionDashboardLoad.Payload(activity, it, "click"))

                // If the payload or canProceed is null, !! throws. When canProceed is false, the
                // click is logged and ends without navigating.
                if(!ESalesActionHelpers.getActionDashboardLoad().payload?.canProceed!!) {
                    SabianUtilities.WriteLog("Dashboard event handled")
                    return@registerDashboardKey
                }

                val intent: Intent = Intent(activity, SalesHomeActivity::class.java)
                activity.startActivity(intent)
            }
        }
    }


    private fun loadViewModel(payload: ActionViewModelLoad.Payload) {

        val viewModel = if(payload.viewModel is MainViewModel) payload.viewModel as MainViewModel else return

        val loadTypes: Array<Int> = arrayOf(ActionViewModelLoad.VIEWMODEL_LOAD_INIT, ActionViewModelLoad.VIEWMODEL_LOAD_DATA)

        // Only the INIT and DATA load types add the item.
        if(!loadTypes.contains(payload.launchType)) return

        val menuKey: String = "sales"

        // Prepare vars for use here.
        val term = EnterpriseHelper.getGlobalTermFor("Retail")

        // The title comes from EnterpriseHelper.getGlobalTermFor("Retail"). The subtitle is fixed
        // text. The trailing 3 is passed as is.
        viewModel.addDashboardItem(menuKey, DashboardItem(term, "Sales and merchandising",
            R.drawable.vc_dollar_sign_24dp), 3)

    }
}
