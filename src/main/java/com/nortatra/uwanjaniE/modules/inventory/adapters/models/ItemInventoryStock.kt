/*
 * Stock-view row that carries action buttons. addAction wraps a callback in a StockActionItem,
 * appends it to the inherited actions list, and returns the row for chaining.
 */
package com.nortatra.uwanjaniE.modules.inventory.adapters.models

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.adapters.stock.models.StockActionItem

class ItemInventoryStock : ItemInventoryItem() {

    fun addAction(
        actionText: String?,
        action: ((ItemInventoryStock) -> Unit)?,
        @DrawableRes icon: Int = R.drawable.vc_add_shopping_cart_24dp,
        @ColorRes color: Int = R.color.uwanjani_theme_color
    ): ItemInventoryStock {
        // A null text gives an empty label, and a null action gives a button that does nothing
        // when clicked. The callback receives this row.
        addAction(
            StockActionItem(
                actionText ?: "",
                icon
            ) {
                action?.invoke(this)
            }.setColor(color)
        )
        return this
    }

    private fun addAction(action: StockActionItem) {
        actions.add(action)
    }
}
