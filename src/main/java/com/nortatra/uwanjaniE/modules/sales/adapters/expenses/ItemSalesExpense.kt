/*
 * Wraps a SalesExpense as a list item with a view-only flag and the callbacks its row holder
 * calls; setting stock also replaces expense.
 */
package com.nortatra.uwanjaniE.modules.sales.adapters.expenses

import android.view.View

import com.nortatra.uwanjaniE.models.AnyStock
import com.nortatra.uwanjaniE.models.AnyStockItem
import com.nortatra.uwanjaniE.modules.sales.structures.SalesExpense
import com.nortatra.uwanjaniE.structures.ProductPaymentType
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.structures.expenses.ProductExpenseCategory

class ItemSalesExpense: AnyStockItem {

	/**
	 * Reading expense before the one-argument constructor or the stock setter has run throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var expense:SalesExpense
	var isForView = false
	constructor()
	constructor(expense: SalesExpense) {
		this.expense = expense
	}

	var onImageSelectAction: ((ItemSalesExpense, View) -> Unit)? = null
	var onSalesExpenseEditListener: OnSalesExpenseEditListener? = null

	private var currentStock: AnyStock? = null

	override var stock: AnyStock?
		get() = currentStock
		set(value) {
		// The cast throws unless the value is a SalesExpense, so null cannot be stored here.
		this.expense = value as SalesExpense
		currentStock = value
	}


	/**
	 * Equality and hashCode use only expense, ignoring the flag and callbacks.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is ItemSalesExpense) return false

		if(expense != other.expense)
			return false

		return true
	}

	override fun hashCode(): Int {
		return expense.hashCode()
	}

	/**
	 * Every method has an empty default body, so implementers override only the events they
	 * handle.
	 */
	interface OnSalesExpenseEditListener{
		fun onExplanationEdit(description: String,item: ItemSalesExpense) {}
		fun onTotalAmountEdit(value: Double,item: ItemSalesExpense) {}
		fun onExpenseCategoryEdit(value: ProductExpenseCategory?,item: ItemSalesExpense) {}
		fun onPaymentTypeEdit(value: ProductPaymentType?,item: ItemSalesExpense) {}
		fun onWareHouseEdit(value: WareHouse?,item: ItemSalesExpense) {}
		fun onItemRemove(item: ItemSalesExpense) {}
	}
}
