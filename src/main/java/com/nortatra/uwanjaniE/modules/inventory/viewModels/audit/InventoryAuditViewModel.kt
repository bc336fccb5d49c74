/*
 * Shared audit view model. The inventory stock base class drives loading and submitting, while
 * this layer prepares each stock row for auditing and builds the POST parameters. Subclasses only
 * supply the subject. Row setup copies current values into the old fields so that later edits can
 * be compared with what was loaded. getPostParams reads the subject, remarks and both signatures
 * held by the base class.
 */
package com.nortatra.uwanjaniE.modules.inventory.viewModels.audit

import android.app.Application

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjaniE.modules.inventory.adapters.models.ItemInventoryAudit
import com.nortatra.uwanjaniE.modules.inventory.repositories.InventoryAuditRepository
import com.nortatra.uwanjaniE.modules.inventory.repositories.InventoryStockRepository
import com.nortatra.uwanjaniE.modules.inventory.viewModels.InventoryStockViewModel
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCondition
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock

abstract class InventoryAuditViewModel(app: Application) : InventoryStockViewModel<ProductInventoryStock, ItemInventoryAudit>(
	app,
	ProductInventoryStock::class.java,
	ItemInventoryAudit::class.java
)
{
	override var repository: InventoryStockRepository = InventoryAuditRepository(app)

	override fun setDefaultListItemSettings(stock: ProductInventoryStock, item: ItemInventoryAudit, isSelected: Boolean) {
		// Snapshot taken before any edit, so the loaded value stays available after the user
		// changes currentStock.
		stock.oldCurrentStock = stock.currentStock
		// Each row gets fresh copies of the global conditions, so editing one row's amounts never
		// touches another row or _inventoryConditions.
		stock.conditionList = ArrayList()
		stock.conditionList.addAll( //Make a copy of conditions to avoid polluted data
			_inventoryConditions.map { ProductInventoryCondition.getCopy(it) }
		)
		stock.conditions?.forEach {
			it.oldAmount = it.amount
			// The stock's own conditions are matched into that list by equality. A match receives
			// the loaded amount and old amount, and an unmatched condition is appended as is.
			val customersProductIndex = stock.conditionList.indexOf(it)
			if (customersProductIndex > -1) {
				stock.conditionList[customersProductIndex].amount = it.amount
				stock.conditionList[customersProductIndex].oldAmount = it.oldAmount
			} else {
				stock.conditionList.add(it)
			}
		}
		item.setStock(stock)
		item.conditionOptions = stock.conditionList ?: ArrayList<ProductInventoryCondition>().also { arr ->
			arr.addAll( //Make a copy of conditions to avoid polluted data
				_inventoryConditions.map { ProductInventoryCondition.getCopy(it) }
			)
		}
		// Item action callbacks are routed back to this view model.
		item.onItemActionListener = this
	}

	override fun getPostParams(): HashMap<String, String> {
		val params: HashMap<String, String> = HashMap()

		attachUserParameters(params)
		// A missing subject or field becomes an empty string, except SalesID, which defaults to
		// -1.
		params["RouteID"] = _subject?.routeID?.toString() ?: ""
		params["RegionID"] = _subject?.regionID?.toString() ?: ""
		params["SalesID"] = _subject?.ID?.toString() ?: "-1"
		params["Date"] = NortatraSystem.getCurrentDateString()
		params["UserType"] = _subject?.type?.toString() ?: ""
		params["Remarks"] = _remarks ?: ""
		// Both signature images are sent Base64-encoded through the shared helper with the
		// argument 10.
		params["Signature"] = SabianUtilities.getImageToBase64(_signature, 10)
		params["SalesSignature"] = SabianUtilities.getImageToBase64(_customerSignature, 10)

		return params
	}

	/**
	 * Audit items are submitted without extra checks.
	 */
	override suspend fun validateItems() { }
}
