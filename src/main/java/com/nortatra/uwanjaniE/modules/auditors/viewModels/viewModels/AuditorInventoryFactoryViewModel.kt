/*
 * Builds the inventory subject for a factory audit from the bundle that opened the screen, by
 * overriding the getSubject hook of the base audit view model.
 */
package com.nortatra.uwanjaniE.modules.auditors.viewModels.viewModels

import android.app.Application
import android.os.Bundle
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject
import com.nortatra.uwanjaniE.modules.inventory.viewModels.audit.InventoryAuditViewModel

open class AuditorInventoryFactoryViewModel (app: Application) : InventoryAuditViewModel(app) {

    override fun getSubject(bundle: Bundle?): InventorySubject? {
        return bundle?.let {

            var subject: InventorySubject? = null
            val factoryID = it.getLong("intentWarehouse", -1)
            // Absent keys read as -1, so any non-negative ID counts as a factory; a null bundle or
            // a missing ID gives a null subject.
            if (factoryID > -1) {
                val factoryName = it.getString("intentWarehouseName")
                val region = it.getLong("intentWarehouseRegion", -1)
                subject = InventorySubject(factoryID, factoryName, InventorySubject.Type.FACTORY)
                // Stays -1 when the bundle has no region.
                subject.regionID = region
            }
            subject
        }
    }
}
