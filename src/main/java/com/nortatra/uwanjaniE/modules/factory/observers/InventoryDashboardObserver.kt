/*
 * Adds a "factory" entry to the inventory dashboard in two steps, dispatching on the observable's
 * type. When InventoryMainViewModel initialises or loads data, it gets a dashboard item under the
 * key "factory". When InventoryDashboardActivity loads its UI, that same key is bound to a click
 * that opens FactoryInventoryMainActivity.
 */
package com.nortatra.uwanjaniE.modules.factory.observers

import android.content.Intent
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.broadcasters.ActionActivityLoad
import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjaniE.broadcasters.EActionActivityLoad
import com.nortatra.uwanjaniE.adapters.dashboard.DashboardListItem
import com.nortatra.uwanjaniE.modules.factory.inventory.activities.FactoryInventoryMainActivity
import com.nortatra.uwanjaniE.modules.inventory.activities.InventoryDashboardActivity
import com.nortatra.uwanjaniE.modules.inventory.viewModels.InventoryMainViewModel
import java.util.Observable

class InventoryDashboardObserver: SabianObserver() {
    /**
     * The observer ID is the class's canonical name.
     */
    override fun getID() = this::class.java.canonicalName.toString()
    override fun update(o: Observable?, arg: Any?) {
        // Activity loads take their payload from the observable itself, while view-model loads
        // cast arg; any other observable is ignored.
        if (o is ActionActivityLoad) {
            loadActivity(o.payload)
        }
        else if (o is ActionViewModelLoad) loadViewModel(arg as ActionViewModelLoad.Payload)
    }

    private fun loadActivity(payload: ActionActivityLoad.Payload) {
        val clazz = payload.activity
        // Any other activity is skipped.
        if (clazz !is InventoryDashboardActivity) return

        // Only ACTIVITY_LOAD_UI binds the key; other launch types do nothing.
        when (payload.launchType) {
            EActionActivityLoad.ACTIVITY_LOAD_UI -> {
                clazz.registerDashboardKey("factory") {
                    clazz.startActivity(Intent(clazz, FactoryInventoryMainActivity::class.java))
                }
            }
        }
    }

    private fun loadViewModel(payload: ActionViewModelLoad.Payload) {
        val viewModel = payload.viewModel
        // Any other view model is skipped.
        if (viewModel !is InventoryMainViewModel) return

        when (payload.launchType) {
            // Both INIT and DATA add the item again with the same key; other launch types add
            // nothing.
            ActionViewModelLoad.VIEWMODEL_LOAD_INIT, ActionViewModelLoad.VIEWMODEL_LOAD_DATA -> {
                viewModel.addDashboardItem(
                    "factory",
                    DashboardListItem(
                        viewModel.terms._factoryTerm,
                        "Manage ${viewModel.terms._inventoryTerm} for ${viewModel.terms._factoryTerms}",
                        R.drawable.vc_business_24dp,
                        R.color.uwanjani_theme_color
                    ),
                    1
                )
            }
        }
    }
}
