/*
 * Holds one labeled action button with an optional icon, a color resource and a click callback;
 * setColor returns the item so calls can be chained.
 */
package com.nortatra.uwanjaniE.adapters.stock.models

import com.nortatra.uwanjani.R

class StockActionItem (var title:String,var icon:Int=-1,var onClickAction:((StockActionItem) -> Unit)?=null) {

    var color:Int = R.color.uwanjani_theme_color

    fun setColor(color:Int):StockActionItem {
        this.color = color
        return this
    }

    override fun equals(other: Any?): Boolean {

        if (other !is StockActionItem){
            return false
        }

        // Equality and hash use the title only, so actions with equal titles match.
        return other.title == this.title
    }

    override fun hashCode(): Int {
        return title.hashCode()
    }
}
