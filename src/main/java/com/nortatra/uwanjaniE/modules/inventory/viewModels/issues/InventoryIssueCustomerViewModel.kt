/*
 * Issue view model for a customer subject. The customer is parsed from the launch bundle, and the
 * list offered for issuing is the salesPersonStock held in the base class's data. Its load request
 * is tagged with the sales context.
 */
package com.nortatra.uwanjaniE.modules.inventory.viewModels.issues

import android.app.Application
import android.os.Bundle

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock

class InventoryIssueCustomerViewModel(app: Application) : InventoryIssueViewModel(app) {

	/**
	 * Returns a copy of the loaded stock, or an empty list when none is loaded.
	 */
	override fun getSubjectCurrentStock(): List<ProductInventoryStock> {
		return _data.salesPersonStock?.toList() ?: emptyList()
	}

	override fun getGetParams(): HashMap<String, String> {
		// Builds on the base parameters instead of replacing them, so only the context key is
		// added or overwritten.
		val params: HashMap<String, String> = super.getGetParams()
		params["context"] = InventorySubject.Type.SALES.toString()

		return params
	}

	override fun getSubject(bundle: Bundle?): InventorySubject? {
		if (bundle == null) {
			SabianUtilities.WriteLog("No bundle identified nigga")
			return null
		}

		// Customer JSON is read under ParamPersonID. A missing bundle or key logs and returns
		// null, and route and region default to -1 when absent.
		val customerString = bundle.getString("ParamPersonID")
		if (customerString != null) {
			val gson = SabianUtilities.GetStandardGson()
			val customer = gson.fromJson(customerString, Customer::class.java)
			val salesRoute = customer.region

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
