/*
 * Adds a receipts entry to the sales home drawer menu when that activity loads its UI. The entry's
 * callback opens the receipts screen from that same activity.
 */
package com.nortatra.uwanjaniE.modules.sales.features.receipts.obsevers

import android.content.Intent

import com.nortatra.uwanjani.broadcasters.ActionActivityLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjaniE.broadcasters.EActionActivityLoad
import com.nortatra.uwanjaniE.modules.sales.activities.SalesHomeActivity
import com.nortatra.uwanjaniE.modules.sales.features.receipts.activities.SalesReceiptsActivity

import java.util.Observable

/// Register receipts menu item
class SaleReceiptActivityObserver : SabianObserver() {
    override fun update(
        observable: Observable?,
        data: Any?,
    ) {
        // Only activity-load broadcasts are handled, and their data is cast directly to the load
        // payload.
        if (observable is ActionActivityLoad) {
            loadActivity(data as ActionActivityLoad.Payload)
        }
    }

    private fun loadActivity(payload: ActionActivityLoad.Payload) {
        val activity = payload.activity

        // Only apply for sales home activity...
        if (activity !is SalesHomeActivity) return

        // Ensure we only load for the matching launch type
        if (payload.launchType != EActionActivityLoad.ACTIVITY_LOAD_UI) return

        // If the drawer menu is null, nothing is registered. Otherwise the receipts key is bound
        // to a lambda that launches the receipts activity.
        activity.drawerMenu?.registerDrawerMenuKey("receipts") {
            activity.startActivity(Intent(activity, SalesReceiptsActivity::class.java))
        }
    }

    override fun getID() = "SaleReceiptActivityObserver"
}
