/*
 * Builds the subject of a customer return screen. It reads a JSON customer from the incoming
 * bundle and maps its outlet ID, name, image, region and parent region into an InventorySubject of
 * CUSTOMER type, returning null after a log entry when the bundle or the string is missing.
 */
package com.nortatra.uwanjaniE.modules.inventory.viewModels.returns

import android.app.Application
import android.os.Bundle
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject
import com.nortatra.uwanjaniE.modules.sales.structures.Customer

class InventoryReturnCustomerViewModel(app: Application) : InventoryReturnViewModel(app) {
    override fun getSubject(bundle: Bundle?): InventorySubject? {
        if (bundle == null) {
            SabianUtilities.WriteLog("No bundle identified nigga")
            return null
        }

        // The customer arrives as a JSON string under ParamPersonID. The region's ID becomes the
        // route ID and its parent's ID becomes the region ID, each falling back to -1 when absent.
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

}
