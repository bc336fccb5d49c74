/*
 * Adds a warehouse card to the inventory dashboard by observing load broadcasts, in the same
 * pattern as DashboardObserver. On a UI load of an InventoryDashboardActivity it registers the
 * "warehouse" key to open WarehouseSalesInventoryMainActivity. On INIT or DATA loads of an
 * InventoryMainViewModel it adds the matching card, whose title and subtitle come from the view
 * model's configurable terms.
 */
package com.nortatra.uwanjaniE.modules.warehouse.observers

import android.content.Intent
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.broadcasters.ActionActivityLoad
import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjaniE.adapters.dashboard.DashboardListItem
import com.nortatra.uwanjaniE.broadcasters.EActionActivityLoad
import com.nortatra.uwanjaniE.modules.inventory.activities.InventoryDashboardActivity
import com.nortatra.uwanjaniE.modules.inventory.viewModels.InventoryMainViewModel
import com.nortatra.uwanjaniE.modules.warehouse.inventory.activities.WarehouseSalesInventoryMainActivity
import java.util.Observable

class InventoryDashboardObserver: SabianObserver() {

    override fun update (o: Observable?, payload: Any?) {

        when (o) {
            is ActionActivityLoad -> {

                this.loadActivity(o.payload)

            }
            is ActionViewModelLoad -> {

                // Unchecked cast of the payload argument; a null or differently typed payload
                // throws here.
                val p = payload as ActionViewModelLoad.Payload

                this.loadViewModel(p)
            }
        }
    }

    private fun loadActivity(p: ActionActivityLoad.Payload) {
        // Any other activity type or launch type leaves nothing registered.
        val activity = p.activity as? InventoryDashboardActivity ?: return

        if (EActionActivityLoad.ACTIVITY_LOAD_UI == p.launchType)
            activity.registerDashboardKey("warehouse") {

                activity.startActivity(
                    Intent(activity,
                            WarehouseSalesInventoryMainActivity::class.java
                    )
                )
            }
    }

    private fun loadViewModel (p: ActionViewModelLoad.Payload) {
        val vm = p.viewModel as? InventoryMainViewModel ?: return

        if (arrayOf(
                ActionViewModelLoad.VIEWMODEL_LOAD_INIT,
                ActionViewModelLoad.VIEWMODEL_LOAD_DATA
            ).contains(p.launchType)) {

            // For example, with the terms "Warehouse", "Warehouses" and "Stock", the card's title
            // is "Warehouse" and its subtitle reads "Manage Stock for Warehouses".
            val warehouseTerm = vm.terms._warehouseTerm

            val warehouseTermPlural = vm.terms._warehouseTerms

            val inventoryTerm = vm.terms._inventoryTerm

            vm.addDashboardItem(
                "warehouse",
                DashboardListItem(
                    warehouseTerm, "Manage $inventoryTerm for $warehouseTermPlural",
                    R.drawable.vc_home_24dp,
                    R.color.uwanjani_theme_color
                ), 2
            )
        }
    }

    /**
     * The ID is the fully qualified class name, so it changes if the class is renamed or moved to
     * another package.
     */
    override fun getID() = javaClass.canonicalName.toString()
}
