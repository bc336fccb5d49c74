/*
 * Common base for the issue view models. It binds the stock base class to product stock rows and
 * issue list items, and subclasses supply the subject and the current stock.
 */
package com.nortatra.uwanjaniE.modules.inventory.viewModels.issues

import android.app.Application

import com.nortatra.uwanjaniE.modules.inventory.adapters.models.ItemInventoryIssue
import com.nortatra.uwanjaniE.modules.inventory.viewModels.InventoryStockViewModel
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock

abstract class InventoryIssueViewModel(app: Application) : InventoryStockViewModel<ProductInventoryStock, ItemInventoryIssue>(
	app,
	ProductInventoryStock::class.java,
	ItemInventoryIssue::class.java
)
{
	/**
	 * Defers entirely to the base row setup and adds no issue-specific behaviour.
	 */
	override fun setDefaultListItemSettings(stock: ProductInventoryStock, item: ItemInventoryIssue, isSelected: Boolean) {
		super.setDefaultListItemSettings(stock, item, isSelected)
	}
}
