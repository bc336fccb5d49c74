/*
 * Shows a single warehouse with a bottom menu that opens the issue screen or the receive screen
 * for it, and reloads itself when either screen finishes successfully. Each menu action passes the
 * warehouse ID and name as extras and starts its screen for a result. Both actions use the same
 * request code, so `onActivityResult` cannot tell which screen returned and refreshes the same way
 * for both. The view model comes from the lifecycle provider scoped to this activity.
 */
package com.nortatra.uwanjaniE.modules.factory.inventory.activities.warehouses

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModelProviders
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem
import com.nortatra.uwanjaniE.modules.factory.viewModels.inventory.warehouse.FactoryInventoryWarehouseSingleViewModel
import com.nortatra.uwanjaniE.modules.inventory.activities.InventoryStockActivity
import com.nortatra.uwanjaniE.modules.inventory.activities.single.InventorySingleActivity

open class FactoryInventoryWarehouseSingleActivity : InventorySingleActivity<FactoryInventoryWarehouseSingleViewModel>() {
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// A cancelled or failed result from either child screen leaves the current data as it is,
		// with no refresh.
		if (resultCode != Activity.RESULT_OK)
			return

		// Issue and receive screens both report back with this request code
		if (requestCode == InventoryStockActivity.ISSUE_STOCK_REQUEST_CODE) {
			SabianUtilities.WriteLog("Refreshing from activity mayne")
			refresh()
		}

	}

	/**
	 * `ViewModelProviders.of(this)` returns the same view model instance for this activity across
	 * configuration changes.
	 */
	override fun getViewModel() = ViewModelProviders.of(this)[FactoryInventoryWarehouseSingleViewModel::class.java]

	/**
	 * Each key is the label shown for a menu item and its value runs when the item is tapped. The
	 * linked map keeps insertion order, so "Issue Items" comes before "Receive Items".
	 */
	override fun getBottomMenuKeys(): LinkedHashMap<String, (BottomMenuItem) -> Unit> {
		val keys = LinkedHashMap<String, (BottomMenuItem) -> Unit>()
		// `inventorySubject` must already be loaded when the item is tapped, or the `!!` throws a
		// `NullPointerException`.
		keys["Issue Items"] = {
			val intent = Intent(this, FactoryInventoryWarehouseIssueActivity::class.java)
			intent.putExtra("intentWarehouse", inventorySubject!!.ID)
			intent.putExtra("intentWarehouseName", inventorySubject!!.names)
			startActivityForResult(intent, InventoryStockActivity.ISSUE_STOCK_REQUEST_CODE)
		}

		keys["Receive Items"] = {
			val intent = Intent(this, FactoryInventoryWarehouseReturnActivity::class.java)
			intent.putExtra("intentWarehouse", inventorySubject!!.ID)
			intent.putExtra("intentWarehouseName", inventorySubject!!.names)
			startActivityForResult(intent, InventoryStockActivity.ISSUE_STOCK_REQUEST_CODE)
		}

		return keys
	}
}
