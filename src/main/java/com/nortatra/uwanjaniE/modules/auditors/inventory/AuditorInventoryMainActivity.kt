/*
 * Turns the auditor's choice of warehouse, factory or salesperson into an Intent for the matching
 * inventory audit screen. It also asks the list request to include sales.
 */
package com.nortatra.uwanjaniE.modules.auditors.inventory

import android.content.Intent

import com.nortatra.uwanjaniE.modules.auditors.activities.AuditorMainActivity
import com.nortatra.uwanjaniE.structures.Factory
import com.nortatra.uwanjaniE.structures.SalesPerson
import com.nortatra.uwanjaniE.structures.WareHouse

class AuditorInventoryMainActivity : AuditorMainActivity() {

  override fun getGetParams(): HashMap<String, String> {
    val params: HashMap<String, String> = super.getGetParams()
    // This adds to the parent's request parameters without replacing them, so any parameters the
    // parent sets are still sent.
    params["IncludeSales"] = "true"
    return params
  }

  override fun onWarehouseSelect(wareHouse: WareHouse, position: Int) {
    val i = Intent(this, AuditorInventoryWarehouseActivity::class.java)
    i.putExtra("intentWarehouse", wareHouse.ID)
    i.putExtra("intentWarehouseName", wareHouse.name)
    // A warehouse with no region is sent as -1.
    i.putExtra("intentWarehouseRegion", wareHouse.region?.ID ?: -1L)
    startActivity(i)
  }

  override fun onFactorySelect(factory: Factory, position: Int) {
    val i = Intent(this, AuditorInventoryFactoryActivity::class.java)
    // The factory's ID, name and region go under the warehouse extra keys, so the factory screen
    // reads them just as it reads a warehouse's.
    i.putExtra("intentWarehouse", factory.ID)
    i.putExtra("intentWarehouseName", factory.name)
    i.putExtra("intentWarehouseRegion", factory.region?.ID ?: -1L)
    startActivity(i)
  }

  override fun onSalesPersonSelect(salesPerson: SalesPerson, position: Int) {
    val i = Intent(this, AuditorInventorySalesActivity::class.java)
    i.putExtra("intentUserID", salesPerson.UserID)
    i.putExtra("intentUserName", salesPerson.names)
    i.putExtra("intentUserImage", salesPerson.photoUrl)
    // A salesperson with no current route sends -1 as the region.
    i.putExtra("intentRegion", salesPerson.currentRoute?.ID ?: -1L)
    startActivity(i)
  }
}
