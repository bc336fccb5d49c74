/*
 * View model for one warehouse's inventory. It supplies a two-entry bottom menu and adds a
 * warehouse context to request parameters. It also builds the inventory subject from the intent
 * bundle. A subject is made only when the bundle carries a warehouse ID; its region comes from a
 * WarehouseHelper lookup.
 */
package com.nortatra.uwanjaniE.modules.factory.viewModels.inventory.warehouse

import android.app.Application
import android.os.Bundle

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject
import com.nortatra.uwanjaniE.modules.inventory.viewModels.single.InventorySingleViewModel
import com.nortatra.uwanjaniE.modules.warehouse.helpers.WarehouseHelper

open class FactoryInventoryWarehouseSingleViewModel(app: Application): InventorySingleViewModel(app) {

    /**
     * A custom getter, so each access builds a new map. LinkedHashMap keeps insertion order, so
     * "Issue Items" always comes before "Receive Items".
     */
    override val _bottomMenuItems: LinkedHashMap<String, BottomMenuItem>
        get() {
            val  menuItems: LinkedHashMap<String, BottomMenuItem> = LinkedHashMap()
            menuItems["Issue Items"] = BottomMenuItem(
                "Issue Items",
                R.drawable.vc_add_box_24dp
            )
                .setMenuIconColor(R.color.menu_color)

            menuItems["Receive Items"] = BottomMenuItem(
                "Receive Items",
                R.drawable.vc_edit_white
            )
                .setMenuIconColor(R.color.menu_color)
            return menuItems
        }

    override fun getGetParams(): HashMap<String, String> {
        // Extends the parent's parameters; any "context" value already there is replaced.
        val params = super.getGetParams()
        params["context"] =  "warehouse"

        return params
    }

    override fun getSubject(bundle:Bundle?): InventorySubject? {
        var subject: InventorySubject? = null

        if (bundle != null) {
            val warehouseID = bundle.getLong("intentWarehouse", -1L)

            // A missing key yields the -1 default and no subject. An ID of 0 is accepted.
            if(warehouseID > -1L){
                val warehouseName = bundle.getString("intentWarehouseName")
                // The helper is initialised right before each lookup.
                WarehouseHelper.init(currentApplication)
                val warehouse = WarehouseHelper.getWarehouse(warehouseID)

                subject = InventorySubject(
                    warehouseID,
                    warehouseName,
                    InventorySubject.Type.WAREHOUSE
                )
                // Falls back to -1 when the warehouse is not found or has no region.
                subject.regionID = warehouse?.region?.ID ?: -1L
            }
        }

        return subject
    }
}
