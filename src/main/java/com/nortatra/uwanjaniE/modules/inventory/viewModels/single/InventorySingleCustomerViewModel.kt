/*
 * Customer variant of the single inventory screen. It turns the customer JSON in the bundle into a
 * CUSTOMER-type InventorySubject, using the region and its parent as the route and region IDs with
 * -1 fallbacks. It also supplies the bottom menu entries that the base class wires up.
 */
package com.nortatra.uwanjaniE.modules.inventory.viewModels.single

import android.app.Application
import android.os.Bundle
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject
import com.nortatra.uwanjaniE.modules.sales.structures.Customer

class InventorySingleCustomerViewModel(app: Application) : InventorySingleViewModel(app) {
    override fun getSubject(bundle: Bundle?): InventorySubject? {
        if (bundle == null) {
            SabianUtilities.WriteLog("No bundle identified nigga")
            return null
        }

        bundle.getString("ParamPersonID")?.let {
            val person = SabianUtilities.GetStandardGson().fromJson(it, Customer::class.java)
            return person.let { customer->
                InventorySubject(customer.OutletID, customer.name, InventorySubject.Type.CUSTOMER)
                        .setImage(customer.image)
                        .setRouteID(customer.region?.ID?:-1)
                        .setRegionID(customer.region?.parent?.ID?:-1)
                        .setPersonObject(customer)
            }
        }
        SabianUtilities.WriteLog("Customer string not identified nigga")

        return null
    }

    /**
     * The getter builds a new map on each access. The base class uses each key as the menu item's
     * ID, and linkedMapOf keeps the Issue Item, Returns, Audit order.
     */
    override val _bottomMenuItems: LinkedHashMap<String, BottomMenuItem>
        get() = linkedMapOf<String, BottomMenuItem>(
            "Issue Item" to BottomMenuItem("Issue Item", R.drawable.vc_add_shopping_cart_24dp).setMenuIconColor(R.color.menu_color),
            "Returns" to BottomMenuItem("Returns", R.drawable.vc_check_circle_white_24dp).setMenuIconColor(R.color.menu_color),
            "Audit" to BottomMenuItem("Audit", R.drawable.vc_edit_white).setMenuIconColor(R.color.menu_color)
        )

}
