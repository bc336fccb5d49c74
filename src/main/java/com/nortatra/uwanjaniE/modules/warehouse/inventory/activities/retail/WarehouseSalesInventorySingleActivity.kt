/*
 * Shows a single inventory subject for warehouse sales and offers bottom-menu actions that open
 * the issue and return screens for it. Both actions launch with request code 19101.
 * onActivityResult refreshes this screen when either one finishes with RESULT_OK.
 */
package com.nortatra.uwanjaniE.modules.warehouse.inventory.activities.retail

import android.content.Intent
import androidx.lifecycle.ViewModelProviders
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem
import com.nortatra.uwanjaniE.modules.inventory.activities.single.InventorySingleActivity
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.inventory.retail.WarehouseSalesInventoryViewModel

class WarehouseSalesInventorySingleActivity :
    InventorySingleActivity<WarehouseSalesInventoryViewModel>() {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result or any other request code skips the refresh.
        if (requestCode == 19101 && resultCode == RESULT_OK) {
            SabianUtilities.WriteLog("Refreshing from activity mayne")
            refresh()
        }
    }

    override fun getViewModel(): WarehouseSalesInventoryViewModel {
        return ViewModelProviders.of(this).get(WarehouseSalesInventoryViewModel::class.java)
    }

    override fun getBottomMenuKeys(): LinkedHashMap<String, (bmi: BottomMenuItem) -> Unit> {
        // LinkedHashMap keeps insertion order, so "Issue Item" is entered before "Returns".
        val bottomItems = LinkedHashMap<String, (BottomMenuItem) -> Unit>()
        // inventorySubject!! throws if no subject is loaded when the item is tapped; otherwise its
        // ID goes to the child screen as the intentUserID extra.
        bottomItems["Issue Item"] = {
            val mIntent = Intent(this, WarehouseSalesInventoryIssueActivity::class.java)
            mIntent.putExtra("intentUserID", inventorySubject!!.ID)
            startActivityForResult(mIntent, 19101)
        }
        bottomItems["Returns"] = {
            val mIntent = Intent(this, WarehouseSalesInventoryReturnActivity::class.java)
            mIntent.putExtra("intentUserID", inventorySubject!!.ID)
            startActivityForResult(mIntent, 19101)
        }
        return bottomItems
    }

}
