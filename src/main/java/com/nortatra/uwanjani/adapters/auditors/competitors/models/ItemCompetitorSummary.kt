/*
 * Wraps one competitor summary for a selectable list row, with an editable price and a selection
 * flag. setCompetitor fills the price from the competitor's SKU and returns the same instance for
 * chaining. Equality and hash code depend only on the competitor, so two rows for the same
 * competitor are equal whatever their price or selection.
 */
package com.nortatra.uwanjani.adapters.auditors.competitors.models

import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitorSummary

class ItemCompetitorSummary {

    var competitor: SabianProductCompetitorSummary? = null
    var onCompetitorActionListener: OnCompetitorActionListener? = null
    var price:Double = 0.0
    var isSelected = false

    fun setCompetitor(c: SabianProductCompetitorSummary): ItemCompetitorSummary {
        this.competitor = c
        this.price = if (c.sku != null) c.sku!!.price else 0.0
        return this
    }

    interface OnCompetitorActionListener {
        /**
         * Both callbacks have empty default bodies, so an implementer overrides only the ones it
         * needs.
         */
        fun onPriceEdit(value: Double, item: ItemCompetitorSummary){

        }

        fun onSelect(isSelect: Boolean, item: ItemCompetitorSummary){

        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is ItemCompetitorSummary)
            return false
        if (competitor != other.competitor)
            return false
        return true
    }

    override fun hashCode(): Int {
        return competitor?.hashCode() ?: 0
    }

}
