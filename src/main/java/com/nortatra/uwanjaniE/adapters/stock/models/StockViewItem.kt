/*
 * Extends StockItem with a pre-order count, reorder bounds, display flags, an attention flag and
 * tooltips keyed by target. Each setter returns the item so calls can be chained.
 */
package com.nortatra.uwanjaniE.adapters.stock.models

import android.view.Gravity

open class StockViewItem : StockItem() {
    var preOrders:Int? = null
    var maxReorder: Int? = null
    var minReorder: Int? = null
    /**
     * Stays null until the first addToolTipMessage call. Keys are targets, so insertion order is
     * kept and a second message for the same target replaces the first.
     */
    var tooltipMessages : LinkedHashMap<String,StockTooltip>? = null

    var displayPreOrders = true
    var displayReorderLevels = true



    var requiresAttention = false

    fun withRequiresAttention( requires: Boolean): StockViewItem {
        requiresAttention = requires
        return this
    }

    fun setPreOrders(orders: Int): StockViewItem {
        preOrders=orders
        return this
    }

    fun setMaxReorder(reorder: Int): StockViewItem {
        maxReorder=reorder
        return this
    }

    fun setMinReorder(reorder: Int): StockViewItem {
        minReorder=reorder
        return this
    }


    /**
     * Maps each position to the matching Android Gravity constant, held in position.
     */
    enum class ToolTipPosition(val position: Int) {
        TOP(Gravity.TOP),
        BOTTOM(Gravity.BOTTOM),
        CENTER(Gravity.CENTER),
        LEFT(Gravity.LEFT),
        RIGHT(Gravity.RIGHT)
    }

    fun addToolTipMessage(target: String, message: String, position: ToolTipPosition = ToolTipPosition.RIGHT) : StockViewItem{
        if (tooltipMessages == null) {
            tooltipMessages = LinkedHashMap()
        }
        tooltipMessages?.put(target,StockTooltip(target,message,position))

        return this
    }


    /**
     * Because it is an inner class, each tooltip keeps a reference to the item that created it.
     */
    inner class StockTooltip(var target: String, var message: String, var position: ToolTipPosition)

    /**
     * Target keys for addToolTipMessage, naming the part of the row that a tooltip attaches to.
     */
    companion object {
        const val TOOLTIP_TARGET_ICON = "pIcon"
        const val TOOLTIP_TARGET_TITLE = "pTitle"
        const val TOOLTIP_TARGET_PRE_ORDERS = "pPreOrders"
        const val TOOLTIP_TARGET_MIN_MAX_ORDER  ="pMinMax"
        const val TOOLTIP_TARGET_SUB_TITLE = "pSubTitle"
        const val TOOLTIP_TARGET_CURRENT_STOCK = "pCurrentStock"
    }

}
