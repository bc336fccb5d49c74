/*
 * A ViewHolder that looks up its child views once at construction. Each bind then fills the title,
 * subtitle, optional tinted vector icon and click handler from a DashboardItem. The class and
 * initElements are open so subclasses can change the lookups. Because init calls initElements, an
 * override runs before the subclass's own property initializers.
 */
package com.nortatra.uwanjani.adapters.dashboard.holders

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.dorbevan.controls.circles.SabianCircleContainer
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.dashboard.models.DashboardItem

open class HolderDashboardItem(v: View, context: Context): RecyclerView.ViewHolder(v) {
    protected var view = v
    protected lateinit var container: ViewGroup
    protected lateinit var iconContainer: SabianCircleContainer
    protected lateinit var txtTitle: TextView
    protected lateinit var txtSubTitle: TextView
    protected lateinit var icon: ImageView
    protected var context: Context = context

    protected lateinit var dashItem: DashboardItem

    init {
        initElements()
    }

    /**
     * This runs from the base init block, so an override must not rely on fields the subclass
     * initializes.
     */
    protected open fun initElements() {
        container = view.findViewById(R.id.rll_HolderDashboardItemContainer)
        iconContainer = view.findViewById(R.id.scc_HolderDashboardItemIconContainer)
        txtTitle = view.findViewById(R.id.sct_HolderDashboardItemTitle)
        txtSubTitle = view.findViewById(R.id.sct_HolderDashboardItemSubTitle)
        icon = view.findViewById(R.id.sfi_HolderDashboardItemIcon)
    }

    fun bind(dashItem: DashboardItem) {
        // The item is kept for subclasses, which can reach it through the protected field.
        this.dashItem = dashItem

        txtTitle.text = dashItem.name
        txtSubTitle.text = dashItem.description

        // With a null icon, nothing on the ImageView changes, so a reused holder keeps the image
        // and tint from its last bind. A tint is set only when color is also non-null.
        dashItem.icon?.let { iconRes ->
            dashItem.color?.let { colorRes ->
                icon.setColorFilter(ContextCompat.getColor(context, colorRes))
            }

            val compatDrawable = VectorDrawableCompat.create(context.resources, iconRes, null)
            icon.setImageDrawable(compatDrawable)
        }

        // Without a clickAction any earlier listener is cleared; the action receives the bound item.
        container.setOnClickListener(null)
        dashItem.clickAction?.let { action ->
            container.setOnClickListener {
                action.invoke(dashItem)
            }
        }
    }
}
