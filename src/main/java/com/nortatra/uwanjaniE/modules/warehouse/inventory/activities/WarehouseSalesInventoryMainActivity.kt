/*
 * Routes selections from the warehouse main screen to the matching detail screens. A warehouse
 * opens the warehouse inventory screen with its ID and name. A sales person opens the retail sales
 * inventory screen with their user ID, names, photo URL and route.
 */
package com.nortatra.uwanjaniE.modules.warehouse.inventory.activities

import android.content.Intent

import com.nortatra.uwanjaniE.modules.warehouse.activities.WarehouseMainActivity
import com.nortatra.uwanjaniE.modules.warehouse.inventory.activities.retail.WarehouseSalesInventorySingleActivity
import com.nortatra.uwanjaniE.structures.SalesPerson
import com.nortatra.uwanjaniE.structures.WareHouse

class WarehouseSalesInventoryMainActivity : WarehouseMainActivity() {
    override fun onWarehouseSelect(wareHouse: WareHouse, position: Int) {
        val intent = Intent(this, WarehouseInventorySingleActivity::class.java)
        // These keys match the ones WarehouseInventorySingleActivity forwards to the issue and
        // return screens.
        intent.putExtra("intentWarehouse", wareHouse.ID)
        intent.putExtra("intentWarehouseName", wareHouse.name)

        startActivity(intent)
    }

    override fun onSalesPersonSelect(salesPerson: SalesPerson, position: Int) {
        val intent = Intent(this, WarehouseSalesInventorySingleActivity::class.java)
        intent.putExtra("intentUserID", salesPerson.UserID)
        intent.putExtra("intentUserName", salesPerson.names)
        intent.putExtra("intentUserImage", salesPerson.photoUrl)
        // A sales person without a current route sends -1, so the region extra is always a Long.
        intent.putExtra("intentRegion", salesPerson.currentRoute?.ID ?: -1L)

        startActivity(intent)
    }
}
