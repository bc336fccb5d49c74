/*
 * Shows a dialog for entering the quantity, batch number and expiry date of one stock item, then
 * passes the filled-in `ProductStock` to a callback. The item is either an existing stock record
 * or a new one built from a SKU. `show()` must be used to open it: it inflates the form through
 * `initView()`, then wraps it in a `SabianModal` whose okay button checks the quantity before
 * calling back. Changes go straight into the same `stock` object. A picked expiry date is written
 * as soon as the date picker closes, even if the modal is later cancelled.
 */
package com.nortatra.uwanjaniE.modules.factory.modals

import android.view.LayoutInflater
import android.view.View
import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.modals.SabianModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjaniE.structures.ProductStock
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.joda.time.DateTime
import org.joda.time.LocalDate
import java.util.Calendar

class FactoryAddStockModal {
	private var stock: ProductStock
	private var publicSku: SabianProductSku?= null
	private lateinit var activity: SabianActivity
	private lateinit var onAddAction: (ProductStock) -> Unit

	constructor(stock: ProductStock, activity: SabianActivity, onAddAction: (ProductStock) -> Unit) {
		this.stock = stock
		this.publicSku = stock.sku
		init(stock, activity, onAddAction)
	}

	/**
	 * Builds a new stock record with this SKU and its product; the other fields are left at
	 * `ProductStock` defaults.
	 */
	constructor(sku: SabianProductSku, activity: SabianActivity, onAddAction: (ProductStock) -> Unit) {
		this.stock = ProductStock()
		this.stock.sku = sku
		this.stock.product = sku.product
		this.publicSku = sku
	 	init(stock, activity, onAddAction)
	}

	/**
	 * Both constructors end here. `publicSku` is taken again from `stock.sku`, so for the SKU
	 * constructor it is the same SKU object.
	 */
	private fun init(stock: ProductStock, activity: SabianActivity, onAddAction: (ProductStock) -> Unit) {
		this.stock = stock
		this.publicSku = stock.sku
		this.activity = activity
		this.onAddAction = onAddAction
	}

	/**
	 * Set only by `initView()`. Reading it before `show()` runs throws
	 * `UninitializedPropertyAccessException`.
	 */
	private lateinit var view: View
	private fun initView() {
		val activity = activity
		val stock = stock
		val view = LayoutInflater.from(activity).inflate(R.layout.ent_new_stock_modal, null)
		this.view = view

		view.findViewById<SabianCondensedText>(R.id.sct_NewStockModalProductName).setText(publicSku?.product?.category?.name)
		view.findViewById<SabianCondensedText>(R.id.sct_NewStockModalProductFlavour).setText(publicSku?.product?.description)
		view.findViewById<SabianCondensedText>(R.id.sct_NewStockModalProductSKU).setText(publicSku?.name)

		val qtyBox = view.findViewById<SabianButtonText>(R.id.sbt_NewStockModalProductQTY)
		qtyBox.text = "${stock.currentStock}"

		val batchNumberBox = view.findViewById<SabianButtonText>(R.id.sbt_NewStockModalProductBatchNumber)
		batchNumberBox.text = stock.batchNumber ?: ""

		val expireyBox = view.findViewById<SabianButtonText>(R.id.sbt_NewStockModalProductExpiry)
		expireyBox.text = stock.expiryDate ?: ""
		expireyBox.setOnClickListener {

			// The stored expiry is expected in the form `LocalDate.parse` accepts. An unparseable
			// value is logged and the picker opens on today instead.
			var expiryDate: LocalDate? = null
			if (stock.expiryDate != null)
				try {
					expiryDate = LocalDate.parse(stock.expiryDate)
				} catch (e: Exception) {
					SabianUtilities.WriteLog("Could not parse date ${e.message}")
				}

			// The current time is used as the picker's minimum, so no past day can be chosen.
			val min = Calendar.getInstance()

			val calendar = Calendar.getInstance()
			if (expiryDate != null)
				calendar.time = expiryDate!!.toDate()

			val dialog = DatePickerDialog()
			dialog.initialize( { view, year, month, day ->
				calendar.set(year, month, day)
				expiryDate = LocalDate.fromDateFields(calendar.time)

				//time stringifier
				var dateStringified = if (expiryDate != null) expiryDate!!.toString("yyyy-MM-dd") else "Today"
				// The label is "Today" or "Yesterday" when it matches, otherwise yyyy-MM-dd. The
				// stored value is always `LocalDate.toString()`, the same ISO form that is parsed
				// above.
				if (expiryDate == LocalDate.now())
					dateStringified = "Today"
				else if (expiryDate == LocalDate.now().minusDays(1))
					dateStringified = "Yesterday"

				stock.expiryDate = expiryDate.toString()
				expireyBox.text = dateStringified


			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE))
			dialog.minDate = min
			dialog.accentColor = expireyBox.resources.getColor(R.color.uwanjani_theme_color)
			dialog.show(this.activity.supportFragmentManager, DateTime.now().toString())
		}
	}

	fun show() {
		initView()
		val modal = SabianModal(activity)
		modal.setTitle("New Item")
		modal.setOkayButtonText("Add To Cart")
			.setCancelButtonText("Cancel")

		modal.setView(view)
		modal.setOnOkayClickListener {
			// The quantity is read from the box's edit text, so it reflects what the user typed
			// rather than the initial value.
			val qtyString = view.findViewById<SabianButtonText>(R.id.sbt_NewStockModalProductQTY).editText.text!!.toString()
			if (SabianUtilities.IsStringEmpty(qtyString)){
				SabianUtilities.DisplayMessage(activity, "No quantity provided")
				return@setOnOkayClickListener
			}
			// Non-numeric input such as "abc" becomes -1 and is rejected by the check below, just
			// like "0". When either check fails, the modal stays open.
			stock.currentStock = qtyString.toIntOrNull() ?: -1

			if (stock.currentStock <= 0) {
				SabianUtilities.DisplayMessage(activity, "Quantity must be greater than 0")
				return@setOnOkayClickListener
			}

			stock.batchNumber = view.findViewById<SabianButtonText>(R.id.sbt_NewStockModalProductBatchNumber).text
			// The production date is always overwritten with today's date, whatever the stock held
			// before.
			stock.productionDate = LocalDate.now().toString()

			// The callback receives the same `stock` instance that was edited, not a copy.
			onAddAction.invoke(stock)
			modal.dismiss()
		}

		modal.show()
	}
}
