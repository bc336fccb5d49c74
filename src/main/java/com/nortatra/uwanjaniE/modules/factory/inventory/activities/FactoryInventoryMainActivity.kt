/*
 * Handles the selection callbacks of the inherited FactoryMainActivity by opening a detail screen
 * for the picked warehouse or factory. Each handler puts the item's ID and name into string-keyed
 * extras and starts the target activity, so the receiving screen must read these same keys.
 */
package com.nortatra.uwanjaniE.modules.factory.inventory.activities

import android.content.Intent

import com.nortatra.uwanjaniE.modules.factory.activities.FactoryMainActivity
import com.nortatra.uwanjaniE.modules.factory.inventory.activities.warehouses.FactoryInventoryWarehouseSingleActivity
import com.nortatra.uwanjaniE.structures.Factory
import com.nortatra.uwanjaniE.structures.WareHouse

class FactoryInventoryMainActivity : FactoryMainActivity() {

    /**
     * The position argument is not used; the warehouse screen gets only the ID and the display
     * name.
     */
    override fun onWarehouseSelect(wareHouse: WareHouse, position: Int) {

        val intent = Intent(this, FactoryInventoryWarehouseSingleActivity::class.java)

        intent.putExtra("intentWarehouse", wareHouse.ID)
        intent.putExtra("intentWarehouseName", wareHouse.name)

        startActivity(intent)
    }

    /**
     * As with warehouses, position is ignored; FactoryInventorySingleActivity receives the factory
     * ID and name under the "intentFactory" keys.
     */
    override fun onFactorySelect(factory: Factory, position: Int) {
        val intent = Intent(this, FactoryInventorySingleActivity::class.java)

        intent.putExtra("intentFactory", factory.ID)
        intent.putExtra("intentFactoryName", factory.name)

        startActivity(intent)
    }


}
