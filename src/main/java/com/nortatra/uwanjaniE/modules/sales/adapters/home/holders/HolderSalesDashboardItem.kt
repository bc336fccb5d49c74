/*
 * Fills a sales dashboard row from a SalesDashboardItem with a title, a subtitle, an optional
 * tinted vector icon and a click handler on the icon container. The views are looked up once in
 * init and kept in lateinit fields, so bind only assigns values. Because init runs in the
 * constructor, those fields are always set before any bind call.
 */
package com.nortatra.uwanjaniE.modules.sales.adapters.home.holders

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.dashboard.models.DashboardItem
import com.nortatra.uwanjaniE.modules.sales.adapters.home.models.SalesDashboardItem

class HolderSalesDashboardItem(private val context : Context, v : View) : RecyclerView.ViewHolder(v) {
    private lateinit var container : ViewGroup
    private lateinit var txtTitle : TextView
    private lateinit var txtSubTitle : TextView
    private lateinit var icon : ImageView

    private var dashItem : DashboardItem? = null

    init {
        initElements()
    }

    private fun initElements(){
        container = itemView.findViewById<ViewGroup>(R.id.ll_HolderSalesDashboardIconContainer)
        txtTitle = itemView.findViewById<TextView>(R.id.sct_HolderSalesDashboardTitle)
        txtSubTitle = itemView.findViewById<TextView>(R.id.sct_HolderSalesDashboardSubTitle)
        icon = itemView.findViewById<ImageView>(R.id.img_HolderSalesDashboardIcon)
    }

    fun bind(dashItem: SalesDashboardItem){
        this.dashItem = dashItem
        txtTitle.text = dashItem.name
        txtSubTitle.text = dashItem.subTitle
        if(dashItem.icon != null){
            if(dashItem.color != null){
                // color is a color resource ID resolved through ContextCompat.getColor. The tint
                // is applied before the drawable is set.
                icon.setColorFilter(ContextCompat.getColor(context,dashItem.color!!))
            }
            // icon is a vector drawable resource ID, inflated with VectorDrawableCompat without a
            // theme.
            val iconImage = VectorDrawableCompat.create(context.resources,dashItem.icon!!,null)
            icon.setImageDrawable(iconImage)
        }
        val clickAction = dashItem.clickAction
        if(clickAction != null){
            // The click action receives the bound item. A null action clears the listener, so a
            // recycled row does not keep the previous item's handler.
            container.setOnClickListener { clickAction(dashItem) }
        } else {
            container.setOnClickListener(null)
        }
    }
}
