/*
 * Holds the data for one dashboard row, including an optional click callback. The setters return
 * the item itself so calls can be chained. Equality and hashing use only ID.
 */
package com.nortatra.uwanjaniE.adapters.dashboard

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R

class DashboardListItem(var title : String,var subTitle : String,var icon : Int = R.drawable.vc_edit_white,var iconColor : Int = R.color.outlet_list_sub_title_color){

    var onClickItemAction: ((DashboardListItem) -> Unit)? = null
    var ID : Long = SabianUtilities.GetCurrentTimestamp()
    var position : Int = 1;
    var key : String = ""


    fun setOnClickItemAction(onClickItemAction : ((DashboardListItem) -> Unit)?):DashboardListItem{
        this.onClickItemAction = onClickItemAction
        return this
    }

    fun setID(ID : Long):DashboardListItem{
        this.ID = ID
        return this
    }
    fun setPosition(pos : Int) : DashboardListItem {
        this.position = pos
        return this
    }
    fun setKey(key : String) : DashboardListItem {
        this.key = key
        return this
    }

    /**
     * Two items are equal when their IDs match, whatever their titles, icons or callbacks.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (javaClass != o?.javaClass) return false
        val that = o as DashboardListItem
        return this.ID == that.ID
    }

    override fun hashCode(): Int {
        // Folds the 64-bit ID into 32 bits by XORing its high half into its low half; for example,
        // 0x100000002 xor 1 gives 0x100000003, which truncates to 3.
        return (this.ID xor (this.ID ushr 32)).toInt()
    }

}
