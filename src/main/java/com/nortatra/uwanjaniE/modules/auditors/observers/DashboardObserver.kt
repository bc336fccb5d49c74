/*
 * Adds an auditor entry to the main dashboard when notified by broadcasters. On an activity-load
 * event for Home with the UI launch type, it registers the "auditor" key so that it opens
 * AuditorMainActivity. On a view-model-load event for MainViewModel during init or data loading,
 * it adds a DashboardItem under the same "auditor" key. Events of any other kind, activity or
 * launch type are ignored.
 */
package com.nortatra.uwanjaniE.modules.auditors.observers

import android.content.Intent
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.dashboard.models.DashboardItem
import com.nortatra.uwanjani.broadcasters.ActionActivityLoad
import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjaniE.broadcasters.EActionActivityLoad
import com.nortatra.uwanjaniE.activities.Home
import com.nortatra.uwanjaniE.helpers.EnterpriseHelper
import com.nortatra.uwanjaniE.modules.auditors.activities.AuditorMainActivity
import com.nortatra.uwanjaniE.viewModels.MainViewModel
import java.util.Observable

class DashboardObserver : SabianObserver() {

    override fun getID(): String {
        return "ENTERPRISE_AUDITOR_ACTIVITY_DETECTOR"
    }

    /**
     * The activity event carries its payload on the observable itself, while the view-model
     * event's payload arrives in arg. Any other observable falls through the when and does
     * nothing.
     */
    override fun update(o: Observable?, arg: Any?) {
        when(o){
            is ActionActivityLoad -> {
                val payload = o.payload
                loadActivity(payload!!)
            }

            is ActionViewModelLoad -> {
                val payload = arg as ActionViewModelLoad.Payload
                loadViewModel(payload)
            }
        }
    }

    private fun loadActivity(payload: ActionActivityLoad.Payload){
        val activity = payload.activity?:return

        if(activity !is Home)
            return

        if(payload.launchType == EActionActivityLoad.ACTIVITY_LOAD_UI){
            activity.registerDashboardKey("auditor") {
                val intent = Intent(activity, AuditorMainActivity::class.java)
                activity.startActivity(intent)
            }
        }
    }

    private fun loadViewModel(payload: ActionViewModelLoad.Payload?){
        val viewModel = payload?.viewModel as? MainViewModel ?: return

        val launchType = arrayOf(ActionViewModelLoad.VIEWMODEL_LOAD_INIT, ActionViewModelLoad.VIEWMODEL_LOAD_DATA)
        if(launchType.contains(payload.launchType)){
            // The title is the enterprise global term for "Audit". The subtitle and icon are
            // fixed, and 4 is passed as is to addDashboardItem.
            viewModel.addDashboardItem("auditor",
                DashboardItem(
                    EnterpriseHelper.getGlobalTermFor("Audit"),
                    "Stock take and adjustments",
                    R.drawable.vc_folder),
                4
            )
        }
    }
}
