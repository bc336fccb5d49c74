/*
 * Adds the factory entries to the app's Home screen and main view model when load broadcasts
 * arrive. The update method sorts each notification by observable type. Activity loads register
 * what happens on a tap: the "factory" dashboard key opens FactoryMainActivity, and the two drawer
 * keys show a message. View model loads add the dashboard card and, on init only, the drawer
 * group. Both paths use the same keys ("factory" and the MENU_ constants), so a tap on an item
 * built in the view model reaches the handler registered on Home.
 */
package com.nortatra.uwanjaniE.modules.factory.observers

import android.app.Activity
import android.content.Intent
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.dashboard.models.DashboardItem
import com.nortatra.uwanjani.adapters.drawer.models.DrawerMenuItem
import com.nortatra.uwanjani.broadcasters.ActionActivityLoad
import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjaniE.broadcasters.EActionActivityLoad
import com.nortatra.uwanjaniE.activities.Home
import com.nortatra.uwanjaniE.helpers.EnterpriseHelper
import com.nortatra.uwanjaniE.modules.factory.activities.FactoryMainActivity
import com.nortatra.uwanjaniE.viewModels.MainViewModel
import java.util.Observable

class DashboardObserver: SabianObserver() {

    /**
     * Resolved on first use, then reused for both drawer labels.
     */
    private val wTerm by lazy {
        EnterpriseHelper.getGlobalTermFor("Warehouse")
    }

    override fun update(o: Observable, arg: Any?) {
        // Activity loads are read from the observable's own payload, while view model loads are
        // read from arg.
        if (o is ActionActivityLoad) {
            loadActivity(o.payload)
            return
        }

        if (o is ActionViewModelLoad) {
            // The arg must be an ActionViewModelLoad.Payload or this cast throws.
            loadViewModel( arg as ActionViewModelLoad.Payload )
        }
    }

    /**
     * Register Activity
     */
    private fun loadActivity(payload: ActionActivityLoad.Payload) {
        //do not continue if this isn't Home
        if (payload.activity !is Home) return

        val activity = payload.activity as Home

        // Only the UI launch type registers handlers; other launch types do nothing here.
        when(payload.launchType) {
            EActionActivityLoad.ACTIVITY_LOAD_UI -> {
                // This key must match the one given to addDashboardItem, or the card will have no
                // tap action.
                activity.registerDashboardKey("factory") {
                    val intent = Intent(activity, FactoryMainActivity::class.java)
                    activity.startActivity(intent)
                }
                // When Home has no drawer menu, the safe call skips this registration.
                activity.drawerMenu?.registerDrawerMenuKey(MENU_WAREHOUSE_ORDERS){
                    SabianUtilities.DisplayMessage(activity, "You have no new orders yet")
                }
                activity.drawerMenu?.registerDrawerMenuKey(MENU_WAREHOUSE_RETURNS){
                    SabianUtilities.DisplayMessage(activity, "You have no new returns yet")
                }
            }
        }
    }

    /**
     * Load the dashboard item and drawer menu on the main view model
     */
    private fun loadViewModel(payload: ActionViewModelLoad.Payload) {
        //do not continue if this isn't the main view model
        if (payload.viewModel !is MainViewModel) return

        val viewModel = payload.viewModel as MainViewModel

        when (payload.launchType) {
            // The card is added on both init and data loads, each time under the same key.
            ActionViewModelLoad.VIEWMODEL_LOAD_INIT, ActionViewModelLoad.VIEWMODEL_LOAD_DATA -> {
                viewModel.addDashboardItem(
                        "factory",
                        DashboardItem(
                                EnterpriseHelper.getGlobalTermFor("Factory"),
                                "Issue or view stock reports",
                                R.drawable.vc_business_24dp
                        ), 1
                )
            }
        }

        // The drawer group is built only on init, so data reloads do not add it a second time.
        if (ActionViewModelLoad.VIEWMODEL_LOAD_INIT == payload.launchType) {
            initDrawerMenu(viewModel)
        }
    }

    /**
     * Init Factory drawer menu section
     */
    private fun initDrawerMenu(viewModel: MainViewModel) {
        val menu = arrayListOf<DrawerMenuItem>()

        // Each label is the resolved term plus a suffix, so a term of "Depot" gives "Depot
        // Orders".
        menu.add(DrawerMenuItem(wTerm.plus(" Orders"), R.drawable.vc_add_shopping_cart_24dp).setID(MENU_WAREHOUSE_ORDERS))
        menu.add(DrawerMenuItem(wTerm.plus(" Returns"), R.drawable.vc_compare_arrows_24dp).setID(MENU_WAREHOUSE_RETURNS))

        menu.forEach {
            // Each click passes the item's own ID and the item to the drawer's selectItem.
            it.setDrawerItemClickListener { item: DrawerMenuItem ->
                viewModel.drawerMenu.selectItem(item.ID, item)
            }
        }

        //add sub items
        viewModel.drawerMenu.addGroupItem(
                GROUP_FACTORY_PAGES_ID,
                "Factory",
                menu,
                2
        )
    }


    companion object {
        /**
         * The group and menu IDs are shared by the view model path and the activity path.
         */
        const val GROUP_FACTORY_PAGES_ID                = "ENT_FACTORY_PAGES_R"

        const val MENU_WAREHOUSE_ORDERS                 = "FACTORY_WAREHOUSE_ORDERS_R"
        const val MENU_WAREHOUSE_RETURNS                = "FACTORY_WAREHOUSE_RETURNS_R"
    }

    override fun getID(): String = "ENTERPRISE_FACTORY_ACTIVITY_DETECTOR"
}
