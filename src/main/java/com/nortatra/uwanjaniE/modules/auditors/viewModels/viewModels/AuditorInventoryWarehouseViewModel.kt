/*
 * Builds the audit subject for a warehouse. It reads the same bundle keys as the factory view
 * model but tags the subject as WAREHOUSE, and it replaces the inherited getSubject.
 */
package com.nortatra.uwanjaniE.modules.auditors.viewModels.viewModels

import android.app.Application
import android.os.Bundle
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject

class AuditorInventoryWarehouseViewModel(app: Application) : AuditorInventoryFactoryViewModel(app) {

    override fun getSubject(bundle: Bundle?): InventorySubject? {
        return bundle?.let {

            var subject: InventorySubject? = null
            val warehouse = it.getLong("intentWarehouse", -1)
            // A null bundle or an absent ID (read as -1) yields a null subject.
            if (warehouse > -1) {
                val warehouseName = it.getString("intentWarehouseName")
                val region = it.getLong("intentWarehouseRegion", -1)
                subject = InventorySubject(warehouse, warehouseName, InventorySubject.Type.WAREHOUSE)
                subject.regionID = region
            }
            subject
        }
    }
}
