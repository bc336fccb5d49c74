/*
 * Builds the admin navigation drawer: a header showing the user's names and route, then up to
 * three menu groups. The header and menu items depend on whether a user is logged in. The
 * pageMenus, utilityMenus and actionMenus lists are filled first and then wrapped in groups. A
 * group is added to the drawer only when its list is non-empty, so a logged-out user sees just the
 * header and a Navigation group.
 */
package com.nortatra.uwanjani.admin.operations

import android.content.Intent
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.Home
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.drawer.models.DrawerHeaderSource
import com.nortatra.uwanjani.adapters.drawer.models.DrawerMenuGroupSource
import com.nortatra.uwanjani.adapters.drawer.models.DrawerMenuItem
import com.nortatra.uwanjani.admin.AdminHomeActivity
import com.nortatra.uwanjani.database.DatabaseManager
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.operations.SabianDrawerMenu

/**
 * The drawer content is supplied entirely by overriding initMenuContent, using mActivity and the
 * add/close helpers of SabianDrawerMenu.
 */
class AdminDrawerMenu : SabianDrawerMenu() {
    override fun initMenuContent() {
        //Add Drawer Header
        val userNames: String =
            if (NortatraHelper.isUserLoggedIn()) NortatraHelper.getCurrentUser().names else mActivity.resources.getString(
                R.string.app_name
            )
        // The route is only looked up for a logged-in user; when logged out, curRoute is null.
        val curRoute =
            if (NortatraHelper.isUserLoggedIn()) NortatraHelper.getCurrentUser().getRoute(false) else null
        // A logged-out user, or one whose getRoute returns null, gets an empty route name, so the
        // header carries just the app name or user names.
        val routeName: String = if (curRoute != null) curRoute.name else ""
        val header = DrawerHeaderSource(userNames, routeName, R.drawable.ic_person_outline_black_48dp)
            .setEditClickListener {
                //TODO: Navigate to edit profile
                SabianUtilities.DisplayMessage(
                    mActivity,
                    "Coming Soon",
                    SabianToast.MessageType.ERROR
                )
            }
            .setDisplayImage(NortatraHelper.isUserLoggedIn())
        // The photo is set under the same login check passed to setDisplayImage, so an image is
        // only shown and loaded for a logged-in user.
        if (NortatraHelper.isUserLoggedIn()) header.setImage(NortatraHelper.getCurrentUser().photoUrl)
        addMenuItem(header)

        //Initialize Menus
        pageMenus = ArrayList()
        // These lists are replaced with new empty ones on every call, so items from an earlier
        // build are not carried into the groups below.
        utilityMenus = ArrayList()
        actionMenus = ArrayList()

        //Populate Actions and navigation for user who is not logged in
        if (!NortatraHelper.isUserLoggedIn()) {
            //Create navigation menu
            pageMenus.add(
                DrawerMenuItem(
                    mActivity.getString(R.string.drawer_menu_take_a_tour),
                    R.drawable.vc_directions_walk_24dp
                ) { item ->
                    //TODO: Change with proper menu to tour the app
                    SabianUtilities.DisplayMessage(
                        mActivity,
                        "Coming soon"
                    )
                })
            pageMenus.add(
                DrawerMenuItem(
                    mActivity.getString(R.string.drawer_menu_help),
                    R.drawable.vc_live_help_24dp
                ) { item ->
                    //TODO: Display help
                    SabianUtilities.DisplayMessage(
                        mActivity,
                        "Coming soon"
                    )
                })
        } else {
            //Create navigation menu
            pageMenus.add(
                DrawerMenuItem(
                    mActivity.getString(R.string.drawer_menu_home),
                    R.drawable.vc_sabian_home_24dp
                ) { item: DrawerMenuItem ->
                    if (mActivity.javaClass != AdminHomeActivity::class.java) {
                        // The admin home screen is started only when the host is some other
                        // activity; the host is not finished, so Back returns to it.
                        mActivity.startActivity(
                            Intent(
                                mActivity,
                                AdminHomeActivity::class.java
                            )
                        )
                    }
                    // The drawer is closed whether or not navigation happened, including when
                    // already on AdminHomeActivity.
                    closeDrawer()
                })
            pageMenus.add(
                DrawerMenuItem(
                    mActivity.getString(R.string.switch_to_user),
                    R.drawable.vc_refresh_24dp) { item: DrawerMenuItem ->
                    if (mActivity.javaClass != Home::class.java){
                        // Switching to the user side launches Home and then finishes the current
                        // admin activity, so Back does not return to it; if the host is already
                        // Home, nothing is started.
                        mActivity.startActivity(Intent(
                            mActivity,
                            Home::class.java)
                        )
                        mActivity.finish()
                    }
                    closeDrawer()
                })
            //Create action menus
            actionMenus.add(
                DrawerMenuItem(
                    mActivity.getString(R.string.drawer_menu_logout),
                    R.drawable.vc_power_settings_24dp
                ) { item: DrawerMenuItem ->
                    mActivity.logOut(true)
                }.setID("LGE_R")
            )
        }

        //Add menus to the drawer
        if (pageMenus.size > 0) addMenuItem(
            DrawerMenuGroupSource(
                "Navigation",
                pageMenus
            ).setID("NAVIGATION_R")
        )
        // The Utilities group needs both a logged-in user and at least one utility item; no item
        // is added to utilityMenus in this method.
        if (NortatraHelper.isUserLoggedIn() && utilityMenus.size > 0) addMenuItem(
            DrawerMenuGroupSource(
                "Utilities",
                utilityMenus
            ).setID("UTILITY_R")
        )
        // Logout is the only action item and it is added only when logged in, so the Action group
        // appears only for logged-in users.
        if (actionMenus.size > 0) addMenuItem(
            DrawerMenuGroupSource(
                "Action",
                actionMenus
            ).setID("ACTIONS_R")
        )
    }

    /**
     * Starts the DatabaseManager activity on top of the drawer's host activity; the item argument
     * is not read.
     */
    private fun openDatabaseManager(item: DrawerMenuItem) {
        //TODO: Add preference to app to disable database manager
        mActivity.startActivity(Intent(mActivity, DatabaseManager::class.java))
    }
}
