/*
 * Replaces the parent sales drawer with a menu for the customer inventory screen. The header shows
 * the user's names and route when someone is logged in, and the app name otherwise. The navigation
 * items depend on login state. Each item gets a click listener that calls `drawerMenu.selectItem`
 * with the item's own ID. Only non-empty groups are added to the drawer.
 */
package com.nortatra.uwanjaniE.modules.inventory.viewModels

import android.app.Application
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.drawer.models.DrawerHeaderSource
import com.nortatra.uwanjani.adapters.drawer.models.DrawerMenuItem
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesMainViewModel

class InventoryCustomerMainViewModel(app: Application) : SalesMainViewModel(app) {
    override fun initDrawerMenus() {
        val userLoggedIn = isUserLoggedIn()
        val theUser = getUser()

        // The !! relies on isUserLoggedIn() being true only when getUser() returns a user, and
        // throws otherwise.
        val headerTitle = if (userLoggedIn) {
            theUser!!.getNames()
        } else {
            currentApplication.resources.getString(com.dorbevan.R.string.app_name)
        }
        val headerSubTitle = if (userLoggedIn) {
            // The subtitle is empty when the user, the route or its name is null.
            theUser?.getRoute(false)?.name ?: ""
        } else {
            ""
        }
        val headerImageResID = com.dorbevan.R.drawable.ic_person_outline_black_48dp

        val headerSection = DrawerHeaderSource(headerTitle, headerSubTitle, headerImageResID)
        // Edit taps on the header are reported under "header_menu", the same key the header is
        // added with just below.
        headerSection.setEditClickListener { drawerMenu.selectItem("header_menu", headerSection) }
        val userImageUrl = theUser?.getPhotoUrl()
        // `theUser` is null when no one is logged in, so this passes a null URL in that case.
        headerSection.setImage(userImageUrl)
        drawerMenu.addHeaderItem("header_menu", headerSection)

        val navigationMenuItems = ArrayList<DrawerMenuItem>()
        val utilityMenuItems = ArrayList<DrawerMenuItem>()
        val actionMenuItems = ArrayList<DrawerMenuItem>()

        // A logged-out user sees two items, "take_a_tour" and "help". A logged-in user sees four:
        // home, region, messages and current_stock.
        if (!userLoggedIn) {
            navigationMenuItems.add(DrawerMenuItem(currentApplication.getString(R.string.drawer_menu_take_a_tour), R.drawable.vc_directions_walk_24dp).setID("take_a_tour"))
            navigationMenuItems.add(DrawerMenuItem(currentApplication.getString(R.string.drawer_menu_help), R.drawable.vc_live_help_24dp).setID("help"))
        } else {
            navigationMenuItems.add(DrawerMenuItem(currentApplication.getString(R.string.drawer_menu_home), R.drawable.vc_sabian_home_24dp).setID("home"))
            navigationMenuItems.add(DrawerMenuItem(currentApplication.getString(R.string.drawer_menu_region_map), R.drawable.vc_directions_bus_24dp).setID("region"))
            navigationMenuItems.add(DrawerMenuItem(currentApplication.getString(R.string.drawer_menu_messages), R.drawable.vc_message_24dp).setID("messages"))
            // This label is a literal string, unlike the others, which come from string resources.
            navigationMenuItems.add(DrawerMenuItem("Current Stock", R.drawable.vc_add_shopping_cart_24dp).setID("current_stock"))
        }

        // Nothing is added to the utility or action lists here, so the size checks below skip
        // their groups.
        val menusToProcess = arrayOf(navigationMenuItems, actionMenuItems, utilityMenuItems)

        // Populate click listeners for drawer actions
        menusToProcess.forEach { menus ->
            menus.forEach { item ->
                item.setDrawerItemClickListener {
                    drawerMenu.selectItem(item.ID, item)
                }
            }
        }

        // The groups are passed the numbers 1, 2 and 3 in the order navigation, utilities,
        // actions. The utilities group also requires a logged-in user.
        if (navigationMenuItems.size > 0) drawerMenu.addGroupItem("navigation", "Navigation", navigationMenuItems, 1)
        if (userLoggedIn) {
            if (utilityMenuItems.size > 0) drawerMenu.addGroupItem("utilities", "Utilities", utilityMenuItems, 2)
        }
        if (actionMenuItems.size > 0) drawerMenu.addGroupItem("action", "Actions", actionMenuItems, 3)
    }
}
