/*
 * Builds the subject of a sales-person return screen. The SalesPerson JSON in the bundle is mapped
 * to an InventorySubject of SALES type keyed by the user ID, and null is returned and logged when
 * the bundle or the string is missing.
 */
package com.nortatra.uwanjaniE.modules.inventory.viewModels.returns

import android.app.Application
import android.os.Bundle
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject
import com.nortatra.uwanjaniE.structures.SalesPerson

class InventoryReturnSalesViewModel(app: Application) : InventoryReturnViewModel(app) {
    override fun getSubject(bundle: Bundle?): InventorySubject? {
        if (bundle == null) {
            SabianUtilities.WriteLog("No bundle identified nigga")
            return null
        }

        bundle.getString("ParamPersonID")?.let {
            val person = SabianUtilities.GetStandardGson().fromJson(it, SalesPerson::class.java)
            // The current route supplies both IDs: its own ID is used as the route and its
            // parent's ID as the region, with -1 when the route or its parent is missing.
            val route = person?.currentRoute

            return person.let { salesPerson->
                InventorySubject(salesPerson.UserID, salesPerson.names, InventorySubject.Type.SALES)
                        .setImage(salesPerson.photoUrl)
                        .setRouteID(route?.ID ?: -1)
                        .setRegionID(route?.parent?.ID ?: -1)
                        .setPersonObject(salesPerson)
            }
        }
        SabianUtilities.WriteLog("Person string not identified nigga")

        return null
    }

}
