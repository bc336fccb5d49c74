/*
 * Binds one stock order row: the product category, its description or name, the SKU name, an
 * editable order quantity, the unit price, the line total and a remove button. loadItem reads the
 * StockOrderItem's orderStock. Each quantity edit writes back into the item, refreshes the total
 * from totalOrderItems and reports the new count to the item's onOrderEditListener.
 */
package com.nortatra.uwanjaniE.modules.warehouse.adapters.orders

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.dorbevan.controls.SabianCondensedEditText
import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.controls.extensions.setTextChangeListener
import com.nortatra.uwanjani.structures.SabianProduct
import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjaniE.structures.ProductStockOrder

class HolderStockOrderItem(c: Context, v: View) : RecyclerView.ViewHolder(v) {

	private var context: Context?
	private var textChangeListener: TextWatcher? = null

	init {

		val context: Context = c
		// The delete icon is tinted with the theme color once here, while the row's click handling
		// is set for each item in loadItem.
		val delete: Drawable? = VectorDrawableCompat.create(context.resources, R.drawable.vc_delete, null)

		val remove: ImageView? = v?.findViewById(R.id.img_EntStockItemOrderRemove)
		remove?.setImageDrawable(delete)
		remove?.setColorFilter(ContextCompat.getColor(remove.context, R.color.uwanjani_theme_color))

		this.context = c

	}

	fun loadItem (item: StockOrderItem) {

		val order: ProductStockOrder? = item.orderStock
		val product: SabianProduct? = order?.product
		val sku: SabianProductSku? = order?.sku

		// Skips the change event fired by the initial setText below
		var lastEditItem = 0

		itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemTitle).setText(product?.category?.name)
		// Shows the description when it is present, otherwise the product name.
		itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSubTitle).setText(if (product?.description != null) {product.description!!} else {product?.name})
		itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSKUTitle).setText(sku?.name)

		itemView.findViewById<SabianCondensedEditText>(R.id.edt_EntStockItemOrderText).setTextChangeListener {

			if (lastEditItem > 0 ) {
				// Empty or non-numeric text counts as zero, so typing 12 sets 12 orders while
				// clearing the field sets 0.
				item.orderItems = it.toIntOrNull() ?: 0
				// The total is read after orderItems changes, so a price of 2.5 with 12 orders
				// shows the currency followed by 30.0.
				itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemOrderQuantityTotalSubTitle).setText("${sku?.currency} ${item.totalOrderItems}")
				item.onOrderEditListener?.onOrderEdit(item.orderItems, item)
			}

			lastEditItem++

		}

		itemView.findViewById<SabianCondensedEditText>(R.id.edt_EntStockItemOrderText).setText(item.orderItems.toString())

		itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemOrderQuantitySumSubTitle).setText("${sku?.currency} ${sku?.price}")
		itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemOrderQuantityTotalSubTitle).setText("${sku?.currency} ${item.totalOrderItems}")

		// Rows are recycled, so the listener is cleared when the item has no action; otherwise a
		// tap would still run the action of the item this view showed before.
		itemView.findViewById<LinearLayout>(R.id.ll_EntStockItemOrderRemoveContainer).apply {
			item.action?.let { act ->
				setOnClickListener {
					act.invoke(item)
				}
			} ?: setOnClickListener(null)
		}

	}

}
