/*
 * Shows deposit items in a RecyclerView: each row inflates the deposit item layout, and binding
 * passes the element at that position to the holder's loadItem.
 */
package com.nortatra.uwanjaniE.modules.sales.adapters.deposit

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.nortatra.uwanjani.R

class SalesDepositAdapter(var deposits:List<Any>): RecyclerView.Adapter<HolderItemSalesDeposit>() {

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolderItemSalesDeposit {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_sales_deposit_item,parent,false)
		return HolderItemSalesDeposit(parent.context,view)
	}

	override fun getItemCount(): Int {
		return deposits.size
	}

	override fun onBindViewHolder(holder: HolderItemSalesDeposit, position: Int) {
		// Elements are typed Any, so each must be an ItemSalesDeposit or this cast throws.
		holder.loadItem(deposits[position] as ItemSalesDeposit)
	}
}
