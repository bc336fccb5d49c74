/*
 * Does for the inventory dashboard what the auditor dashboard observer does for the main one. For
 * UI launches it registers the "auditor" key on InventoryDashboardActivity so that it opens
 * AuditorInventoryMainActivity. During init or data loads it adds a themed DashboardListItem under
 * that key to InventoryMainViewModel. Title and subtitle come from the view model's terms rather
 * than fixed text.
 */
package com.nortatra.uwanjaniE.modules.auditors.observers

import android.content.Intent
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.broadcasters.ActionActivityLoad
import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjaniE.broadcasters.EActionActivityLoad
import com.nortatra.uwanjaniE.adapters.dashboard.DashboardListItem
import com.nortatra.uwanjaniE.modules.auditors.inventory.AuditorInventoryMainActivity
import com.nortatra.uwanjaniE.modules.inventory.activities.InventoryDashboardActivity
import com.nortatra.uwanjaniE.modules.inventory.viewModels.InventoryMainViewModel
import java.util.Observable

class InventoryDashboardObserver : SabianObserver(){
    override fun getID(): String {
        // Uses the canonical class name as the ID, so the ID changes if the class is renamed or
        // moved to another package.
        return javaClass.canonicalName.toString()
    }

    /**
     * Dispatches on the observable's type. The activity payload is read from the observable, and
     * the view-model payload is read from arg.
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

        if(activity !is InventoryDashboardActivity)
            return

        if(payload.launchType == EActionActivityLoad.ACTIVITY_LOAD_UI){
            activity.registerDashboardKey("auditor") {
                val intent = Intent(activity, AuditorInventoryMainActivity::class.java)
                activity.startActivity(intent)
            }
        }
    }

    private fun loadViewModel(payload: ActionViewModelLoad.Payload?){
        val viewModel = payload?.viewModel as? InventoryMainViewModel ?: return

        val launchType = arrayOf(ActionViewModelLoad.VIEWMODEL_LOAD_INIT, ActionViewModelLoad.VIEWMODEL_LOAD_DATA)

        if(launchType.contains(payload.launchType)){
            // Labels come from the view model's terms. For example, audit "Audit", audits "Audits"
            // and inventory "Stock" give the title "Audit" and the subtitle "Manage Stock for
            // Audits".
            val audit = viewModel.terms._auditTerm
            val audits = viewModel.terms._auditTerms
            val inventory = viewModel.terms._inventoryTerm

            viewModel.addDashboardItem(
                "auditor",
                DashboardListItem(
                    audit,
                    "Manage $inventory for $audits",
                    R.drawable.vc_edit_white,
                    R.color.uwanjani_theme_color), 10)
        }
    }
}
