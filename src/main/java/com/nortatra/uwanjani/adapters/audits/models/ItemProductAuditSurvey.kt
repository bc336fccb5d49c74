/*
 * Holds one product audit survey row for a list adapter: the audit, an optional completion
 * listener, the row's action buttons and a checked flag. The label-and-callback overload of
 * addAction builds a StockActionItem and hands it to the list-based methods. Equality and hash
 * depend only on the audit, so the actions and checked state do not affect matching.
 */
package com.nortatra.uwanjani.adapters.audits.models

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.structures.audits.SabianProductAuditSurvey
import com.nortatra.uwanjani.surveys.models.SurveyRespondent
import com.nortatra.uwanjaniE.adapters.stock.models.StockActionItem

class ItemProductAuditSurvey {

    /**
     * Has to be set before equals or hashCode runs, or the lateinit read throws.
     */
    lateinit var audit : SabianProductAuditSurvey
    var listener : OnAuditSurveyListener? = null
    var actions : ArrayList<StockActionItem> = ArrayList()
    var isChecked = false

    interface OnAuditSurveyListener{
        fun onComplete(respondent: SurveyRespondent, itemProductAuditSurvey: ItemProductAuditSurvey)
    }

    fun addAction(actionText : String?, action : ((action : ItemProductAuditSurvey) -> Unit)?,
                  @DrawableRes icon : Int = R.drawable.vc_add_shopping_cart_24dp,
                  @ColorRes color : Int = R.color.uwanjani_theme_color) = apply {
        // A null label becomes "", and the stored callback passes this item to the given action.
        // apply returns the item so several actions can be added in one chain.
        this.addAction(StockActionItem(actionText ?: "",icon, { action?.invoke(this) }).setColor(color))
    }

    fun addAction(actionItem: StockActionItem){
        this.actions.add(actionItem)
    }

    fun updateAction(actionItem: StockActionItem){
        // Replaces in place at the first equal element, keeping the order. When no element
        // matches, nothing changes.
        val index = this.actions.indexOf(actionItem)
        if (index > -1){
            this.actions[index] = actionItem
        }
    }

    fun removeAction(actionItem: StockActionItem){
        this.actions.remove(actionItem)
    }

    fun removeAllActions(){
        this.actions.clear()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ItemProductAuditSurvey

        if (audit != other.audit) return false

        return true
    }

    override fun hashCode(): Int {
        return audit.hashCode()
    }


}
