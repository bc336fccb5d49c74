/*
 * Order row model that extends StockItem with an order quantity, an optional action and an edit
 * listener. Setting orderStock also feeds the base stock data and resets orderItems from the
 * order's count. totalOrderItems multiplies that count by the SKU price.
 */
package com.nortatra.uwanjaniE.modules.warehouse.adapters.orders

import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.adapters.stock.models.StockItem
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.structures.ProductStockOrder

open class StockOrderItem: StockItem() {

	var orderItems: Int = 0

	var hasAction: Boolean = false
	var actionText: String? = null
	var action: ((StockOrderItem) -> Unit)? = null
	var onOrderEditListener: OnOrderEditListener? = null

	var orderStock: ProductStockOrder? = null
		set(value) {
			// The cast makes Kotlin pick the ProductStock overload inherited from StockItem, not
			// this class's ProductStockOrder overload, which assigns orderStock and would call
			// this setter again.
			setProductStock(value as ProductStock?)
			this.orderItems = value?.orderCount ?: 0
			field = value
		}

	interface OnOrderEditListener {
		fun onOrderEdit(value: Int, item: StockOrderItem) { }
	}

	/**
	 * Returns this so calls can be chained, and the icon defaults to the add-to-cart drawable.
	 */
	fun setAction (actionText: String?, action: ((StockOrderItem) -> Unit)?, icon: Int = R.drawable.vc_add_shopping_cart_24dp): StockOrderItem {

		this.actionText = actionText
		this.action = action
		this.hasAction = true

		actionIcon = icon

		return this

	}

	override fun setCheckboxTitle(text: String?): StockOrderItem {
		super.setCheckboxTitle(text)
		return this
	}

	open fun setProductStock(stock: ProductStockOrder?): StockOrderItem {

		this.orderStock = stock
		this.orderItems = stock?.orderCount ?: 0

		return this

	}

	override fun setEditTextTitle(text: String): StockOrderItem {
		super.setEditTextTitle(text)
		return this
	}

	override fun setIssuingStock(stock: Int?): StockOrderItem {
		super.setIssuingStock(stock)
		return this
	}

	override fun setIsChecked(isChecked: Boolean): StockOrderItem {
		super.setIsChecked(isChecked)
		return this
	}

	override fun setIsSelectable(isSelectable: Boolean): StockOrderItem {
		super.setIsSelectable(isSelectable)
		return this
	}

	/**
	 * With no order or SKU the price is 0.0, so the total is 0.0, while a price of 3.0 with 4
	 * orders gives 12.0.
	 */
	val totalOrderItems: Double get() = (this.orderStock?.sku?.price ?: 0.0) * this.orderItems.toDouble()

}
