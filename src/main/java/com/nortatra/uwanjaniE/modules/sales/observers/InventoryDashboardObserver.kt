/*
 * Adds a "sales" entry to the inventory dashboard. On an activity load broadcast for an
 * InventoryDashboardActivity, it registers a click handler under the "sales" key that opens
 * InventoryCustomerHomeActivity. On a view model load broadcast for an InventoryMainViewModel, it
 * adds the dashboard item under the same key, with text built from the view model's terms. The
 * shared key is what ties the item to its handler. Other observables, activities and view models
 * are ignored.
 */
package com.nortatra.uwanjaniE.modules.sales.observers

import android.content.Intent

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.broadcasters.ActionActivityLoad
import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjaniE.adapters.dashboard.DashboardListItem
import com.nortatra.uwanjaniE.broadcasters.EActionActivityLoad
import com.nortatra.uwanjaniE.modules.inventory.activities.InventoryCustomerHomeActivity
import com.nortatra.uwanjaniE.modules.inventory.activities.InventoryDashboardActivity
import com.nortatra.uwanjaniE.modules.inventory.viewModels.InventoryMainViewModel

import java.util.Observable

class InventoryDashboardObserver: SabianObserver() {

    private var activity: InventoryDashboardActivity? = null
    private var payload: ActionActivityLoad.Payload? = null
    private var dashboardItem: DashboardListItem? = null


    override fun getID(): String {
        // The ID is the class's canonical name.
        return javaClass.canonicalName.toString()
    }

    override fun update(observable: Observable?, data: Any?) {

        if(observable is ActionActivityLoad) {
            // The activity payload is read from the observable itself, while the view model
            // payload below comes from the data argument.
            val payload = observable.payload
            this.loadActivity(payload)
            return
        }

        if(observable is ActionViewModelLoad) {
            // This is a hard cast, so data that is not an ActionViewModelLoad.Payload throws
            // ClassCastException.
            this.loadViewModel(data as ActionViewModelLoad.Payload)
            return
        }

    }

    private fun loadActivity(payload: ActionActivityLoad.Payload) {

        // Any other activity returns here without registering anything.
        val activity: InventoryDashboardActivity = if(payload.activity is InventoryDashboardActivity) payload.activity as InventoryDashboardActivity else {
            return
        }

        // Add the sales item
        if(payload?.launchType == EActionActivityLoad.ACTIVITY_LOAD_UI) {

            // Registers only for the UI launch type. The key must match menuKey in loadViewModel,
            // or the item and its click handler will not line up.
            activity.registerDashboardKey("sales") {

                val intent: Intent = Intent(activity, InventoryCustomerHomeActivity::class.java)
                activity.startActivity(intent)
            }
        }
    }


    private fun loadViewModel(payload: ActionViewModelLoad.Payload) {

        val viewModel = if(payload.viewModel is InventoryMainViewModel) payload.viewModel as InventoryMainViewModel else return

        val loadTypes: Array<Int> = arrayOf(ActionViewModelLoad.VIEWMODEL_LOAD_INIT, ActionViewModelLoad.VIEWMODEL_LOAD_DATA)

        // Only the INIT and DATA load types add the item. For example, any other launchType value
        // returns before the item is built.
        if(!loadTypes.contains(payload.launchType)) return

        val menuKey: String = "sales"

        // Prepare vars for use here.
        val term = viewModel.terms._salesTerm
        val termP = viewModel.terms._salesTerms
        val inventoryTerm = viewModel.terms._inventoryTerm



        // The title is the singular sales term. The subtitle reads "Manage <inventory term> for
        // <plural sales term>". The trailing 3 is passed to addDashboardItem as is.
        viewModel.addDashboardItem(menuKey, DashboardListItem(term, "Manage ${inventoryTerm} for ${termP}",
            R.drawable.vc_person_24dp, R.color.uwanjani_theme_color), 3)

    }
}
