/*
 * Drives the single-inventory screen for one sales person in the warehouse module. It supplies a
 * bottom menu offering item issue and returns. getSubject builds a sales subject from the intent
 * extras, preferring the cached sales person whose UserID matches and otherwise filling names,
 * photo and route from the extras.
 */
package com.nortatra.uwanjaniE.modules.warehouse.viewModels.inventory.retail

import android.app.Application
import android.os.Bundle

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem
import com.nortatra.uwanjani.structures.SabianRegion
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject
import com.nortatra.uwanjaniE.modules.inventory.viewModels.single.InventorySingleViewModel
import com.nortatra.uwanjaniE.modules.warehouse.helpers.WarehouseHelper
import com.nortatra.uwanjaniE.structures.SalesPerson

class WarehouseSalesInventoryViewModel(app: Application) : InventorySingleViewModel(app) {

    /**
     * A new map is built on every read; LinkedHashMap keeps insertion order, so Issue Item shows
     * before Returns, and each key equals its label.
     */
    override val _bottomMenuItems: java.util.LinkedHashMap<String, BottomMenuItem> get() {
        val items = java.util.LinkedHashMap<String, BottomMenuItem>()
        items.put("Issue Item", BottomMenuItem("Issue Item", R.drawable.vc_add_shopping_cart_24dp).setMenuIconColor(R.color.menu_color))
        items.put("Returns", BottomMenuItem("Returns", R.drawable.vc_check_circle_white_24dp).setMenuIconColor(R.color.menu_color))
        return items
    }


    override fun getSubject(bundle: Bundle?): InventorySubject? {
        // A null bundle yields a null subject and leaves WarehouseHelper uninitialised.
        return bundle?.run {
            WarehouseHelper.init(currentApplication, false)
            val userID = getLong("intentUserID", -1)
            if (userID > -1) {
                var user = SalesPerson().apply { UserID = userID }
                // Match relies on SalesPerson equality against a probe holding only UserID.
                val existing = WarehouseHelper.getSalesPeople().indexOf(user)
                if (existing > -1) user = WarehouseHelper.getSalesPeople()[existing]
                else {
                    user.names = getString("intentUserName") ?: "Unknown"; user.photoUrl = getString("intentUserImage") ?: ""
                    // The route is set only when intentRegion is 0 or more.
                    val routeID = getLong("intentRegion", -1); if (routeID > -1) user.routes= arrayOf(SabianRegion().setID(routeID))
                }
                InventorySubject(userID, user.getNames(), InventorySubject.Type.SALES).apply {
                    // regionID falls back to -1 when the person has no route.
                    regionID = user.getRoute(false)?.ID ?: -1; image=user.getPhotoUrl()
                }
            } else null
        }
    }


}
