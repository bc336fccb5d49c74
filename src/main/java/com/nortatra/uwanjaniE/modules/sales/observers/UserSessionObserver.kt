/*
 * Watches user session broadcasts and clears the stored current sales warehouse for any action
 * that is not a login. The last payload is kept in a field.
 */
package com.nortatra.uwanjaniE.modules.sales.observers

import com.nortatra.uwanjani.broadcasters.ActionUserSessionLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.operations.NortatraApplication
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjaniE.modules.sales.operations.managers.warehouse.SalesWarehouseManager

import java.util.Observable

class UserSessionObserver : SabianObserver() {
    private var payload: ActionUserSessionLoad.Payload? = null
    private var user: SabianUser? = null

    override fun getID(): String {
        return "ENTERPRISE_SALES_USER_SESSION_DETECTOR"
    }

    override fun update(o: Observable?, arg: Any?) {
        // The argument is cast to the session payload without a type check.
        payload = arg as ActionUserSessionLoad.Payload

        when(payload?.action) {
            // A login leaves the warehouse untouched, while every other action, null included,
            // clears it.
            ActionUserSessionLoad.ACTION_LOGIN -> {}
            else -> initLogOutAction()
        }
    }

    private fun initLogOutAction() {
        val context = NortatraApplication.getInstance().applicationContext
        // The manager is built from the application context, not from the broadcast.
        val manager = SalesWarehouseManager(context, null)
        manager.removeCurrentWarehouse()
    }
}
