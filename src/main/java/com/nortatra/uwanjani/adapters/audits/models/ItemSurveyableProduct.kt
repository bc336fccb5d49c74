/*
 * Wraps a nullable SurveyableProduct with a checked flag and an ordered list of StockActionItem
 * entries. Equality and hash code depend only on product, so two wrappers holding equal products
 * match whatever their isChecked or actions are.
 */
package com.nortatra.uwanjani.adapters.audits.models

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.structures.audits.surveyables.SurveyableProduct
import com.nortatra.uwanjaniE.adapters.stock.models.StockActionItem

class ItemSurveyableProduct {
	var isChecked = false
	var product: SurveyableProduct? = null

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is ItemSurveyableProduct) return false

		if (product != other.product) return false

		return true
	}

	override fun hashCode(): Int {
		return product?.hashCode() ?: 0
	}

	var actions: ArrayList<StockActionItem> = ArrayList()

	fun addAction(actionText: String?,
                  action: ((ItemSurveyableProduct) -> Unit)?,
                  icon: Int = R.drawable.vc_add_shopping_cart_24dp,
                  color: Int = R.color.uwanjani_theme_color): ItemSurveyableProduct {

		// A null actionText becomes an empty label. The stored lambda passes this wrapper to the
		// given action, and a null action makes a tap do nothing. The return value lets calls
		// chain.
		this.addAction(StockActionItem(actionText ?: "", icon, { action?.invoke(this) }).setColor(color))
		return this
	}

	fun addAction(actionItem: StockActionItem) {
		actions.add(actionItem)
	}

	fun updateAction(actionItem: StockActionItem) {
		// indexOf uses StockActionItem equality; with no match it gives -1 and the list is left as
		// it was.
		val index = actions.indexOf(actionItem)

		if (index > -1) {
			actions[index] = actionItem
		}
	}

	fun removeAction(actionItem: StockActionItem) {
		actions.remove(actionItem)
	}

	fun removeAllActions() {
		actions.clear()
	}
}
