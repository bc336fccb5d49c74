/*
 * Lets route options work whenever a sales activity has a warehouse context, and otherwise falls
 * back to the region rules.
 */
package com.nortatra.uwanjaniE.modules.sales.operations

import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjani.operations.RegionViewOptions
import com.nortatra.uwanjaniE.modules.sales.activities.SalesActivity

class RouteViewOptions(activity: SabianActivity) : RegionViewOptions(activity) {
    private fun hasWarehouseContext(): Boolean {
        // Contexts that are not a SalesActivity never count as having one.
        return (context as? SalesActivity) != null && context.hasWarehouseContext()
    }

    override fun canWork() : Boolean {
        if(hasWarehouseContext()) {
            return true
        }
        return super.canWork()
    }
}
