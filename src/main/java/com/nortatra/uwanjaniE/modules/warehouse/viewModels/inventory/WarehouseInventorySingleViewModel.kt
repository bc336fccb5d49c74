/*
 * Warehouse variant of the single-inventory screen that reuses the factory warehouse view model
 * and changes only its bottom menu.
 */
package com.nortatra.uwanjaniE.modules.warehouse.viewModels.inventory

import android.app.Application
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem
import com.nortatra.uwanjaniE.modules.factory.viewModels.inventory.warehouse.FactoryInventoryWarehouseSingleViewModel

class WarehouseInventorySingleViewModel(app: Application):FactoryInventoryWarehouseSingleViewModel(app) {

    /**
     * Starts false, so by default the menu holds only Transfer Items.
     */
    private var canReceiveItems:Boolean = false

    override val _bottomMenuItems: LinkedHashMap<String, BottomMenuItem>
        get() {
            // A new map is built on every read, so the menu reflects canReceiveItems at that
            // moment, and insertion order keeps Transfer before Receive.
            return LinkedHashMap<String, BottomMenuItem>().also {
                it["Transfer Items"] = BottomMenuItem("Transfer Items",R.drawable.vc_add_box_24dp)
                    .setMenuIconColor(R.color.menu_color)
                if(canReceiveItems) {
                    it["Receive Items"] = BottomMenuItem("Receive Items", R.drawable.vc_edit_white)
                        .setMenuIconColor(R.color.menu_color)
                }
            }
        }
}
