/*
 * Binds one payment row: an amount field, a spinner of payment types led by a placeholder, the
 * chosen type's description and a cancel button. loadItem fills the views from a PaymentTypeItem
 * and reports amount edits, spinner picks and removal to the item's onPaymentTypeEditListener. Two
 * local counters drop the first callback from the amount field and from the spinner, because those
 * callbacks come from filling the views rather than from the user.
 */
package com.nortatra.uwanjaniE.modules.warehouse.adapters.payments

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.Spinner
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.dorbevan.controls.SabianCondensedEditText
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.spinner.SpinnerItem
import com.nortatra.uwanjani.adapters.spinner.SpinnerItemsAdapter
import com.nortatra.uwanjani.controls.extensions.setTextChangeListener
import com.nortatra.uwanjaniE.structures.ProductPaymentType

class HolderPaymentTypeItem(c: Context, v: View) : RecyclerView.ViewHolder(v) {

	private var context: Context

	init {

		val context: Context = c
		val cancelIcon: Drawable? = VectorDrawableCompat.create(context.resources, R.drawable.vc_close_24dp, null)

		val cancel = itemView.findViewById<ImageView>(R.id.img_HolderPaymentTypeSelectCancel)
		// The cancel icon is tinted red once here, and its click handler is replaced on each
		// loadItem.
		cancel.setColorFilter(ContextCompat.getColor(cancel.context, R.color.uwanjani_red_color))
		cancel.setImageDrawable(cancelIcon)

		this.context = c

	}

	fun loadItem (item: PaymentTypeItem) {

		val currentPayment: ProductPaymentType? = item.paymentType

		// Skip the events fired while the views are being filled in
		var lastEditItem = 0
		var lastCheckSelectItem = 0

		val description = itemView.findViewById<SabianCondensedText>(R.id.sct_HolderPaymentTypeSelectDescription)
		// Hidden by default so that a recycled row without a chosen type does not show an older
		// description.
		description.visibility = View.GONE

		if (item.paymentType != null && item.paymentType?.ID!! > -1) {
			description.visibility = View.VISIBLE
			description.setText(item.paymentType?.description)
		}

		itemView.findViewById<SabianCondensedEditText>(R.id.sct_HolderPaymentTypeAmount).setTextChangeListener {

			if (lastEditItem > 0) {
				// Empty or non-numeric input is stored as 0.0.
				val amount: Double = it.toDoubleOrNull() ?: 0.0
				item.amount = amount
				item.onPaymentTypeEditListener?.onPaymentEditAmount(amount, item)
			}

			lastEditItem++

		}

		// This must stay after the listener is attached, so the counter skips the event from this
		// setText.
		itemView.findViewById<SabianCondensedEditText>(R.id.sct_HolderPaymentTypeAmount).setText(item.amount.toString())

		val payments: MutableList<ProductPaymentType>? = item.paymentTypes

		val paymentData: ArrayList<SpinnerItem> = ArrayList()
		val paymentTypeDefault: ProductPaymentType = ProductPaymentType()

		// The placeholder uses ID -1, so the checks below treat it like any negative ID, as no
		// selection. It sits at position 0, so the type at index i of paymentTypes appears at
		// spinner position i + 1.
		paymentTypeDefault.ID = -1
		paymentTypeDefault.title = "SELECT"

		paymentData.add(0, SpinnerItem(paymentTypeDefault.ID.toInt(), paymentTypeDefault.title, paymentTypeDefault))

		if (payments != null) {
			payments.forEach { payment ->
				paymentData.add(SpinnerItem(payment.ID.toInt(), payment.title, payment))
			}
		}

		val paymentTypeAdapter: SpinnerItemsAdapter = SpinnerItemsAdapter(context, -1, paymentData)
		val paymentType = itemView.findViewById<Spinner>(R.id.spn_HolderPaymentTypeSelect)

		paymentType.adapter = paymentTypeAdapter

		val selectedPaymentType: ProductPaymentType? = item.paymentType

		// With no type, or with a negative ID, no selection is set and the spinner shows its first
		// entry, the placeholder.
		if (selectedPaymentType != null) {

			if (selectedPaymentType.ID > -1) {

				val pos: Int = paymentTypeAdapter.getPosition(SpinnerItem(selectedPaymentType.ID.toInt(), selectedPaymentType.title, selectedPaymentType))

				paymentType.setSelection(pos)
				SabianUtilities.WriteLog("Payment type identified as ${selectedPaymentType.title} with ID ${selectedPaymentType.ID} and position $pos")

			}

		} else {
			SabianUtilities.WriteLog("No payment type identified")
		}

		paymentType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

			override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

				// Read before the listener is told, so the listener gets both the old and the new
				// type; this handler does not assign item.paymentType itself.
				val previousPayment: ProductPaymentType? = item.paymentType

				// The first call comes from the spinner settling on its initial entry after the
				// adapter is set, so it is skipped.
				if (lastCheckSelectItem > 0) {

					val selectedPayment: ProductPaymentType = paymentData[position].value as ProductPaymentType
					item.onPaymentTypeEditListener?.onPaymentSelect(selectedPayment, previousPayment, item)

					val paymentDescription = this@HolderPaymentTypeItem.itemView.findViewById<SabianCondensedText>(R.id.sct_HolderPaymentTypeSelectDescription)

					// Picking the placeholder at position 0 clears and hides the description.
					if (selectedPayment?.ID!! <= -1) {
						paymentDescription.setText("")
						paymentDescription.visibility = View.GONE
					} else {
						paymentDescription.setText(selectedPayment.description)
						paymentDescription.visibility = View.VISIBLE
					}

				}

				lastCheckSelectItem++

			}

			override fun onNothingSelected(parent: AdapterView<*>?) {
			}

		}

		itemView.findViewById<ImageView>(R.id.img_HolderPaymentTypeSelectCancel).setOnClickListener {
			// Passes the current type, which is null when none was chosen.
			item.onPaymentTypeEditListener?.onPaymentRemove(item.paymentType, item)
		}

	}

}
