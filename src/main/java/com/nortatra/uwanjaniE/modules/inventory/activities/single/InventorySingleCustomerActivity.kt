/*
 * Customer-scoped single-inventory screen. It supplies its own view model and a bottom menu of
 * three actions: issue, return and audit. Each action opens the matching customer screen and
 * passes the subject string under "ParamPersonID". When one of those screens returns RESULT_OK,
 * onActivityResult reloads the data through refresh().
 */
package com.nortatra.uwanjaniE.modules.inventory.activities.single

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModelProviders
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem
import com.nortatra.uwanjaniE.modules.inventory.activities.InventoryStockActivity
import com.nortatra.uwanjaniE.modules.inventory.activities.audit.InventoryAuditActivity
import com.nortatra.uwanjaniE.modules.inventory.activities.audit.InventoryAuditCustomerActivity
import com.nortatra.uwanjaniE.modules.inventory.activities.issue.InventoryIssueCustomerActivity
import com.nortatra.uwanjaniE.modules.inventory.activities.returns.InventoryReturnCustomerActivity
import com.nortatra.uwanjaniE.modules.inventory.viewModels.single.InventorySingleCustomerViewModel

class InventorySingleCustomerActivity : InventorySingleActivity<InventorySingleCustomerViewModel>(){

    /**
     * ViewModelProviders.of(this) scopes the view model to this activity, so the same instance
     * survives configuration changes instead of being rebuilt.
     */
    override fun getViewModel() = ViewModelProviders.of(this).get(InventorySingleCustomerViewModel::class.java)
    override fun getBottomMenuKeys(): LinkedHashMap<String, (BottomMenuItem) -> Unit> {
        // LinkedHashMap keeps insertion order, so the keys iterate as "Issue Item", "Returns",
        // "Audit". A repeated key would replace the earlier handler instead of adding a second
        // entry.
        var menu = LinkedHashMap<String,(BottomMenuItem) -> Unit>()
        menu["Issue Item"] = {
            val intent = Intent(this@InventorySingleCustomerActivity,InventoryIssueCustomerActivity::class.java)
            intent.putExtra("ParamPersonID",inventorySubjectString)
            startActivityForResult(intent,InventoryStockActivity.ISSUE_STOCK_REQUEST_CODE)
        }

        // This entry reuses the issue request code, so a successful return is handled by the first
        // branch of onActivityResult.
        menu["Returns"] = {
            val intent = Intent(this@InventorySingleCustomerActivity,InventoryReturnCustomerActivity::class.java)
            intent.putExtra("ParamPersonID",inventorySubjectString)
            startActivityForResult(intent,InventoryStockActivity.ISSUE_STOCK_REQUEST_CODE)
        }

        menu["Audit"] = {
            val intent = Intent(this@InventorySingleCustomerActivity,InventoryAuditCustomerActivity::class.java)
            intent.putExtra("ParamPersonID",inventorySubjectString)
            startActivityForResult(intent, InventoryAuditActivity.AUDIT_STOCK_REQUEST_CODE)
        }

        return menu
    }

    /**
     * Only RESULT_OK paired with one of the two request codes triggers refresh(). A cancelled
     * result or any other request code gets nothing beyond the super call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The super call runs first, so the base class's own result handling still takes place
        // before the refresh check.
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == InventoryStockActivity.ISSUE_STOCK_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            SabianUtilities.WriteLog("Refreshing from activity mayne")
            refresh()
        }else if(requestCode == InventoryAuditActivity.AUDIT_STOCK_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            SabianUtilities.WriteLog("Refreshing from activity mayne")
            refresh()
        }
    }

}
