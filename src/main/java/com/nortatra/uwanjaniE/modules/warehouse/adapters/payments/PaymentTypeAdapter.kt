/*
 * Shows a list of PaymentTypeItem rows, inflating the payment type layout for each holder and
 * binding the item at the same position through loadItem.
 */
package com.nortatra.uwanjaniE.modules.warehouse.adapters.payments

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.nortatra.uwanjani.R

class PaymentTypeAdapter(items: ArrayList<PaymentTypeItem>): RecyclerView.Adapter<HolderPaymentTypeItem>() {

	/**
	 * Keeps the caller's list itself, so the row count follows its size, but the adapter must
	 * still be notified after that list changes.
	 */
	private var content: ArrayList<PaymentTypeItem> = items

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolderPaymentTypeItem {
		val v = LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_payment_type_select, parent, false)
		return HolderPaymentTypeItem(parent.context, v)
	}

	override fun getItemCount(): Int {
		return content.size
	}

	override fun onBindViewHolder(holder: HolderPaymentTypeItem, position: Int) {
		holder.loadItem(content[position])
	}

}
