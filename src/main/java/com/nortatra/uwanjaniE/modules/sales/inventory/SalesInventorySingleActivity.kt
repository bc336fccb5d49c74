/*
 * Sales version of the single-item inventory screen. It gets its view model from the
 * activity-scoped provider, reloads when a child screen reports success for its request code, and
 * supplies no bottom menu keys.
 */
package com.nortatra.uwanjaniE.modules.sales.inventory

import android.app.Activity
import android.content.Intent

import androidx.lifecycle.ViewModelProviders

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem
import com.nortatra.uwanjaniE.modules.inventory.activities.single.InventorySingleActivity
import com.nortatra.uwanjaniE.modules.sales.viewModels.inventory.SalesInventorySingleViewModel

import java.util.LinkedHashMap

class SalesInventorySingleActivity : InventorySingleActivity<SalesInventorySingleViewModel>(){
    /**
     * ViewModelProviders returns the same instance for this activity across configuration changes.
     */
    override fun getViewModel(): SalesInventorySingleViewModel
        = ViewModelProviders.of(this).get(SalesInventorySingleViewModel::class.java)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 19101: a child screen asks this one to reload its data
        if(requestCode==19101){
            // A cancelled or other result leaves the shown data untouched.
            if(resultCode== Activity.RESULT_OK){
                SabianUtilities.WriteLog("Refreshing from activity mayne")
                refresh()
            }
        }
    }

    /**
     * Returns null rather than an empty map.
     */
    override fun getBottomMenuKeys(): LinkedHashMap<String, (BottomMenuItem) -> Unit>? {
        return null
    }

}
