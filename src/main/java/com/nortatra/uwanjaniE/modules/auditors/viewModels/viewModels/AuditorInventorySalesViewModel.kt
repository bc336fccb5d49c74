/*
 * Builds the inventory subject for a sales person audit. It prefers the SalesPerson record held by
 * WarehouseHelper and falls back to the name, image and region passed in the bundle. The helper is
 * initialised before the lookup so its sales people list can be searched.
 */
package com.nortatra.uwanjaniE.modules.auditors.viewModels.viewModels

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.nortatra.uwanjani.structures.SabianRegion
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject
import com.nortatra.uwanjaniE.modules.inventory.viewModels.audit.InventoryAuditViewModel
import com.nortatra.uwanjaniE.modules.warehouse.helpers.WarehouseHelper
import com.nortatra.uwanjaniE.structures.SalesPerson

class AuditorInventorySalesViewModel (app: Application) : InventoryAuditViewModel(app) {

    override fun getSubject(bundle: Bundle?): InventorySubject? {
        //Initialize the warehouse helper
        WarehouseHelper.init(currentApplication as Context, false)

        return bundle?.let {

            var subject: InventorySubject? = null
            val user = it.getLong("intentUserID", -1)
            // A missing user ID reads as -1, which leaves the subject null, as does a null bundle.
            if (user > -1) {

                var salesPerson = SalesPerson()
                salesPerson.UserID = user
                // The probe carries only UserID, so a match depends on how SalesPerson defines
                // equality.
                var index = WarehouseHelper.getSalesPeople().indexOf(salesPerson)

                if (index > -1) {
                    salesPerson = WarehouseHelper.getSalesPeople().get(index)
                }
                else {
                    // A missing name becomes "Unknown" and a missing image becomes an empty
                    // string.
                    salesPerson.names = it.getString("intentUserName") ?: "Unknown"
                    salesPerson.photoUrl = it.getString("intentUserImage") ?: ""

                    val regionID = it.getLong("intentRegion", -1)
                    if (regionID > -1) {
                        // The region is wrapped as a single route so that getRoute below can
                        // return it.
                        salesPerson.routes = arrayOf( SabianRegion().setID(regionID))
                    }

                }
                subject = InventorySubject(user, salesPerson.getNames(), InventorySubject.Type.SALES)
                // -1 when the sales person has no route.
                subject.regionID = salesPerson.getRoute(false)?.ID ?: -1L
                subject.image = salesPerson.getPhotoUrl()
            }
            subject
        }
    }
}
