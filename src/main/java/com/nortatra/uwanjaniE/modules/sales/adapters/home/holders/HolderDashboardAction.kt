/*
 * Binds one DashboardAction onto a SabianButtonCard inside a recycled row. It sets the button
 * type, title, optional icon, click and disabled-click listeners, then the enabled state.
 * DashboardActionAdapter calls loadDashboardAction for each position, so every bind has to
 * overwrite whatever the previous item set on the same button.
 */
package com.nortatra.uwanjaniE.modules.sales.adapters.home.holders

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.controls.SabianButtonCard
import com.nortatra.uwanjaniE.modules.sales.adapters.home.models.DashboardAction

class HolderDashboardAction(c : Context, v : View) : RecyclerView.ViewHolder(v) {

    fun loadDashboardAction(action : DashboardAction){
        val button = itemView.findViewById<SabianButtonCard>(R.id.btn_sbt_HolderSalesDashboardActionButton)
        button.setButtonType(action.type ?: SabianButtonCard.ButtonType.NORMAL)
        button.setText(action.title)
        if(action.vectorIcon != null){
            button.setImageVectorIcon(action.vectorIcon!!)
        }
        val onClickAction = action.onClickAction
        if(onClickAction != null){
            button.setOnClickListener { onClickAction(action) }
        } else {
            // Clearing the listener stops a recycled button from firing the previous item's
            // action. The cast selects the View.OnClickListener overload for the null argument.
            button.setOnClickListener(null as View.OnClickListener?)
        }
        val onDisableClickAction = action.onDisableClickAction
        if(onDisableClickAction != null){
            button.setOnDisableClickListener { onDisableClickAction.invoke(action) }
        }
        button.isEnabled = action.isEnabled!!
    }

}
