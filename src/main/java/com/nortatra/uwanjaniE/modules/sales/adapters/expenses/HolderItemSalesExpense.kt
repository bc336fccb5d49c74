/*
 * Binds one sales expense row: loadItem writes the wrapped expense's warehouse, amount, category,
 * payment type, explanation and date into the row's views. The item's isForView flag picks between
 * a read-only layout, with the explanation as plain text, and an editable one, with an explanation
 * button and a remove icon. Edits, removal and attachment taps go back through the item's own
 * callbacks, so the holder keeps no state beyond the last bound item.
 */
package com.nortatra.uwanjaniE.modules.sales.adapters.expenses

import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.helpers.EnterpriseHelper
import com.nortatra.uwanjaniE.modules.sales.helpers.SalesHelper

class HolderItemSalesExpense(c: Context,v: View) : RecyclerView.ViewHolder(v) {

	/**
	 * Icon tint and image are set once per holder, as they do not depend on the bound item.
	 */
	init {
		itemView.findViewById<ImageView>(R.id.img_SalesExpenseCancelImage).apply {
			setColorFilter(ContextCompat.getColor(c,R.color.uwanjani_theme_color))
			setImageDrawable(VectorDrawableCompat.create(c.resources,R.drawable.vc_close_24dp,null))
		}
	}

	private var item: ItemSalesExpense? = null

	fun loadItem(item: ItemSalesExpense){
		this.item = item

		val expense = item.expense

		val warehouseTerm = EnterpriseHelper.getGlobalTermFor("Warehouse")

		itemView.findViewById<SabianCondensedText>(R.id.sct_SalesExpenseWarehouseTitle).apply {
			text = warehouseTerm
		}

		itemView.findViewById<SabianCondensedText>(R.id.sct_SalesExpenseWarehouse).apply {
			text = expense.wareHouse?.name ?: ""
		}

		itemView.findViewById<SabianCondensedText>(R.id.sct_SalesExpenseAmount).apply {
			// Template text: an amount of 250.0 shows as the currency string, a space, then 250.0.
			text = "${SalesHelper.currency} ${expense.amount}"
		}

		itemView.findViewById<SabianCondensedText>(R.id.sct_SalesExpenseCategory).apply {
			text = expense.category?.name ?: ""
		}

		itemView.findViewById<SabianCondensedText>(R.id.sct_SalesExpensePayment).apply {
			text = expense.paymentType?.title ?: ""
		}

		itemView.findViewById<SabianCondensedText>(R.id.sct_SalesExpenseAttachment).apply {
			// Listeners are reassigned on every bind so a recycled row reports the item it
			// currently shows.
			setOnClickListener {
				item.onImageSelectAction?.invoke(item, it)
			}
		}

		itemView.findViewById<SabianCondensedText>(R.id.sct_SalesExpenseExplainView).apply {
			text = expense.explanation
			visibility = if(item.isForView) View.VISIBLE else View.GONE
		}

		itemView.findViewById<SabianButtonText>(R.id.sbt_SalesExpenseExplain).apply {
			visibility = if(item.isForView) View.GONE else View.VISIBLE
			isEnabled = !item.isForView
			onTextChangeListener = { s -> item.onSalesExpenseEditListener?.onExplanationEdit(s,item) }

			text = expense.explanation
		}

		itemView.findViewById<ImageView>(R.id.img_SalesExpenseCancelImage).apply {
			visibility = if(item.isForView) View.GONE else View.VISIBLE
			setOnClickListener {
				item.onSalesExpenseEditListener?.onItemRemove(item)
			}
		}

		itemView.findViewById<SabianCondensedText>(R.id.sct_SalesExpenseDate).apply {
			text = expense.dateTimeCreated?.toString("EE dd MMM yyyy h:mm a") ?: ""
		}
	}
}
