/*
 * Lists sales expense rows in a RecyclerView: each row inflates the expense item layout and
 * binding hands the element at its position to HolderItemSalesExpense.loadItem.
 */
package com.nortatra.uwanjaniE.modules.sales.adapters.expenses

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.nortatra.uwanjani.R

class SalesExpenseAdapter(var expenses:ArrayList<Any>): RecyclerView.Adapter<HolderItemSalesExpense>() {

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolderItemSalesExpense {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_sales_expense_item,parent,false)
		return HolderItemSalesExpense(parent.context,view)
	}

	override fun getItemCount(): Int {
		return expenses.size
	}

	override fun onBindViewHolder(holder: HolderItemSalesExpense, position: Int) {
		// Elements are typed Any, so each must be an ItemSalesExpense or this cast throws.
		holder.loadItem(expenses[position] as ItemSalesExpense)
	}
}
