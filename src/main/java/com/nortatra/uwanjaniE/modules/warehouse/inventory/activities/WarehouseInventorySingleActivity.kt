/*
 * Reuses the factory warehouse detail screen for warehouses by supplying the warehouse view model
 * and a two-entry bottom menu. Each entry opens either the issue screen or the return screen. Both
 * pass the current warehouse's ID and names under the same extra keys that
 * WarehouseSalesInventoryMainActivity uses when it opens this screen.
 */
package com.nortatra.uwanjaniE.modules.warehouse.inventory.activities

import android.content.Intent

import androidx.lifecycle.ViewModelProviders

import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem
import com.nortatra.uwanjaniE.modules.factory.inventory.activities.warehouses.FactoryInventoryWarehouseSingleActivity
import com.nortatra.uwanjaniE.modules.factory.viewModels.inventory.warehouse.FactoryInventoryWarehouseSingleViewModel
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.inventory.WarehouseInventorySingleViewModel

open class WarehouseInventorySingleActivity : FactoryInventoryWarehouseSingleActivity() {
    override fun getViewModel(): FactoryInventoryWarehouseSingleViewModel {
        // The warehouse view model is created here but returned as the factory base type that the
        // parent screen expects.
        return ViewModelProviders.of(this).get(WarehouseInventorySingleViewModel::class.java)
    }

    override fun getBottomMenuKeys(): LinkedHashMap<String, (menuItem: BottomMenuItem) -> Unit> {
        // linkedMapOf keeps insertion order, so Transfer Items appears before Receive Items. Both
        // entries read inventorySubject with !!, which throws if it is still null when tapped.
        return linkedMapOf(
                "Transfer Items" to { _: BottomMenuItem ->
                    val intent = Intent(this, WarehouseInventoryIssueActivity::class.java)
                    intent.putExtra("intentWarehouse", inventorySubject!!.ID)
                    intent.putExtra("intentWarehouseName", inventorySubject!!.names)

                    startActivity(intent)
                },
                "Receive Items" to { _: BottomMenuItem ->
                    val intent = Intent(this, WarehouseInventoryReturnActivity::class.java)
                    intent.putExtra("intentWarehouse", inventorySubject!!.ID)
                    intent.putExtra("intentWarehouseName", inventorySubject!!.names)

                    // Only the receive flow is started for a result, under request code 19101;
                    // transfer starts without waiting for one.
                    startActivityForResult(intent, 19101)
                }
        )
    }
}
