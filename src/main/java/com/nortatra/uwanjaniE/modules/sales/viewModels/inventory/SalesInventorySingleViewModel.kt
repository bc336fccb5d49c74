/*
 * Builds the inventory subject for the sales module from the signed-in user rather than from the
 * bundle, marking it as a sales subject tied to the user's route.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.inventory

import android.app.Application
import android.os.Bundle

import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject
import com.nortatra.uwanjaniE.modules.inventory.viewModels.single.InventorySingleViewModel

class SalesInventorySingleViewModel(app: Application) : InventorySingleViewModel(app) {

    override fun getSubject(bundle: Bundle?): InventorySubject? {
        this.initCurrentUser()
        val user = this.getUser() ?: return null

        return InventorySubject(
            user.UserID, user.names,
            InventorySubject.Type.SALES
        ).apply {
            // A user with no route gets region -1L.
            this.regionID = user.getRoute(false)?.ID ?: -1L
        }
    }

}
