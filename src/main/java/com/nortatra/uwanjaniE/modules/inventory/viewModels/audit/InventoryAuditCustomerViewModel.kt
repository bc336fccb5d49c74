/*
 * Builds the audit subject from a customer passed in the launch bundle; it is the customer variant
 * of the shared audit view model.
 */
package com.nortatra.uwanjaniE.modules.inventory.viewModels.audit

import android.app.Application
import android.os.Bundle

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject
import com.nortatra.uwanjaniE.modules.sales.structures.Customer

class InventoryAuditCustomerViewModel(app: Application) : InventoryAuditViewModel(app) {

	override fun getSubject(bundle: Bundle?): InventorySubject? {
		if (bundle == null) {
			SabianUtilities.WriteLog("No bundle identified nigga")
			return null
		}
		// The customer arrives as JSON under ParamPersonID and is parsed with the shared Gson
		// instance. A missing bundle or a missing key is logged and yields null.
		val customerString = bundle.getString("ParamPersonID")
		if (customerString != null) {
			val gson = SabianUtilities.GetStandardGson()
			val customer = gson.fromJson(customerString, Customer::class.java)
			val salesRoute = customer.region

			// Route and region fall back to -1. For example, a region with ID 5 and no parent
			// gives route 5 and region -1.
			return InventorySubject(
				customer.OutletID,
				customer.name,
				InventorySubject.Type.CUSTOMER
			)
				.setImage(customer.image)
				.setRouteID(salesRoute?.ID ?: -1)
				.setRegionID(salesRoute?.parent?.ID ?: -1)
				.setPersonObject(customer)
		} else {
			SabianUtilities.WriteLog("Customer string not identified nigga")
			return null
		}
	}
}
