/*
 * Issue view model whose subject is a sales person. The person is parsed from JSON in the launch
 * bundle, and their loaded stock is the list shown for issuing. Unlike the customer variant, it
 * keeps the base GET parameters unchanged.
 */
package com.nortatra.uwanjaniE.modules.inventory.viewModels.issues

import android.app.Application
import android.os.Bundle

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject
import com.nortatra.uwanjaniE.structures.SalesPerson
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock

class InventoryIssueSalesViewModel(app: Application) : InventoryIssueViewModel(app) {

	/**
	 * A copy of the issuing user's stock is returned, or an empty list when there is none.
	 */
	override fun getSubjectCurrentStock(): List<ProductInventoryStock> {
		return _data.salesPersonStock?.toList() ?: emptyList()
	}

	override fun getSubject(bundle: Bundle?): InventorySubject? {
		if (bundle == null) {
			SabianUtilities.WriteLog("No bundle identified nigga")
			return null
		}
		// Here ParamPersonID carries sales person JSON, not a customer. A missing bundle or key is
		// logged and yields null.
		val userString = bundle.getString("ParamPersonID")
		if (userString != null) {
			val gson = SabianUtilities.GetStandardGson()
			val salesPerson = gson.fromJson(userString, SalesPerson::class.java)
			// The current route gives the route ID and its parent gives the region ID. If there is
			// no current route, both are -1.
			val salesRoute = salesPerson?.currentRoute

			return InventorySubject(
				salesPerson.UserID,
				salesPerson.names,
				InventorySubject.Type.SALES
			)
				.setImage(salesPerson.photoUrl)
				.setRouteID(salesRoute?.ID ?: -1)
				.setRegionID(salesRoute?.parent?.ID ?: -1)
				.setPersonObject(salesPerson)
		} else {
			SabianUtilities.WriteLog("Person string not identified nigga")
			return null
		}
	}
}
