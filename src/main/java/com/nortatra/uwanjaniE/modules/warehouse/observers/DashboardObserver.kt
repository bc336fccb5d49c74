/*
 * Hooks the warehouse module into the Home screen by observing load broadcasts. Activity loads
 * register click handlers for the warehouse dashboard card and three drawer entries. View-model
 * loads add that card and, on the initial load only, the drawer group that holds those entries.
 * The string keys in the companion object link each drawer item created in initDrawerMenu to its
 * handler in loadActivity, and the "warehouse" key does the same for the dashboard card.
 */
package com.nortatra.uwanjaniE.modules.warehouse.observers

import android.content.Intent
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.dashboard.models.DashboardItem
import com.nortatra.uwanjani.adapters.drawer.models.DrawerMenuItem
import com.nortatra.uwanjani.broadcasters.ActionActivityLoad
import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjaniE.activities.Home
import com.nortatra.uwanjaniE.broadcasters.EActionActivityLoad
import com.nortatra.uwanjaniE.helpers.EnterpriseHelper
import com.nortatra.uwanjaniE.modules.warehouse.activities.WarehouseMainActivity
import com.nortatra.uwanjaniE.viewModels.MainViewModel
import java.util.Observable

class DashboardObserver: SabianObserver() {

    companion object {

        const val GROUP_WAREHOUSE_PAGES_ID = "ENT_WAREHOUSE_PAGES_R"

        const val MENU_WAREHOUSE_TRANSFERS = "WAREHOUSE_MENU_TRANSFER_R"

        const val MENU_WAREHOUSE_NEW_STOCK = "WAREHOUSE_MENU_NEW_STOCK_R"

        const val MENU_WAREHOUSE_NEW_ORDERS = "WAREHOUSE_MENU_NEW_ORDERS_R"
    }

    /**
     * Activity loads read the payload from the observable itself. View-model loads cast the
     * payload argument instead, and that unchecked cast throws if the argument is null or of any
     * other type.
     */
    override fun update(o: Observable?, payload: Any?) {

        when (o) {
            is ActionActivityLoad -> {

                this.loadActivity(o.payload)

            }

            is ActionViewModelLoad -> {

                val p = payload as ActionViewModelLoad.Payload

                this.loadViewModel(p)
            }
        }
    }

    private fun loadActivity(p: ActionActivityLoad.Payload) {
        // Only Home activities are handled, and only for the UI launch type; other activities and
        // launch types are ignored.
        val activity = p.activity as? Home ?: return

        if (EActionActivityLoad.ACTIVITY_LOAD_UI == p.launchType) {
            activity.registerDashboardKey("warehouse") {
                activity.startActivity(
                    Intent(
                        activity,
                        WarehouseMainActivity::class.java
                    )
                )
            }

            // If getDrawerMenu() returns null, the three drawer handlers are skipped, while the
            // dashboard handler above is still registered.
            activity.getDrawerMenu()?.registerDrawerMenuKey(MENU_WAREHOUSE_TRANSFERS) {

                SabianUtilities.DisplayMessage(activity, "No new transfers yet")
            }

            activity.getDrawerMenu()?.registerDrawerMenuKey(MENU_WAREHOUSE_NEW_STOCK) {

                SabianUtilities.DisplayMessage(activity, "No new stock yet")
            }

            activity.getDrawerMenu()?.registerDrawerMenuKey(MENU_WAREHOUSE_NEW_ORDERS) {

                SabianUtilities.DisplayMessage(activity, "No new orders yet")
            }
        }
    }

    private fun loadViewModel(p: ActionViewModelLoad.Payload) {

        val mainVM = p.viewModel as? MainViewModel ?: return

        // The card is added on both INIT and DATA loads, with the global term for "Warehouse" as
        // its title.
        if (arrayOf(ActionViewModelLoad.VIEWMODEL_LOAD_INIT, ActionViewModelLoad.VIEWMODEL_LOAD_DATA).contains(p.launchType))
            mainVM.addDashboardItem("warehouse",
                DashboardItem(
                    EnterpriseHelper.getGlobalTermFor("Warehouse"), "Manage stock movement",
                    R.drawable.vc_compare_arrows_24dp
                ), 2)

        // The drawer group is built only on INIT, unlike the card above.
        if (ActionViewModelLoad.VIEWMODEL_LOAD_INIT == p.launchType) {

            initDrawerMenu(mainVM)
        }
    }

    private fun initDrawerMenu(mainVM: MainViewModel) {

        val menuItems = ArrayList<DrawerMenuItem>()

        menuItems.add(
            DrawerMenuItem("Transfers", R.drawable.vc_compare_arrows_24dp)
                .setID(MENU_WAREHOUSE_TRANSFERS)
        )
        menuItems.add(
            DrawerMenuItem("New Stock", R.drawable.vc_add_box_24dp)
                .setID(MENU_WAREHOUSE_NEW_STOCK)
        )
        menuItems.add(
            DrawerMenuItem("New Orders", R.drawable.vc_add_shopping_cart_24dp)
                .setID(MENU_WAREHOUSE_NEW_ORDERS)
        )

        for (item in menuItems) {
            // Each click passes the item's own ID, set above from the companion keys, to the
            // drawer menu's selection.
            item.setDrawerItemClickListener { i ->

                mainVM.drawerMenu.selectItem(i.ID, i)
            }
        }

        mainVM.drawerMenu.addGroupItem(GROUP_WAREHOUSE_PAGES_ID, "Warehouse", menuItems, 3)
    }

    override fun getID(): String = "ENTERPRISE_WAREHOUSE_ACTIVITY_DETECTOR"
}
