/*
 * Binds a point-of-sale material row. It shows the material name, a horizontal action strip hidden
 * when empty, and a themed check mark for checked items. Init builds the check drawable, tints the
 * check image and sets up the action list once. Each bind then only swaps content and visibility,
 * so recycled holders reuse that setup.
 */
package com.nortatra.uwanjani.adapters.audits.holders

import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianRecyclerHorizontalMargin
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.audits.models.ItemPOSAudit
import com.nortatra.uwanjaniE.adapters.stock.StockListAdapter

class HolderPOSAuditItem(view: View) : RecyclerView.ViewHolder(view) {

    private var actionAdapter: StockListAdapter? = null

    private var vcChecked: VectorDrawableCompat? = null

    init {
        // Created once and reused by every bind.
        vcChecked = VectorDrawableCompat.create(itemView.context.resources,R.drawable.vc_check_circle_white_24dp,null)
        itemView.findViewById<ImageView>(R.id.img_AuditItemSurveyChecked)
                .setColorFilter(ContextCompat.getColor(itemView.context,R.color.uwanjani_theme_color))

        initActionList()
    }

    private fun initActionList()
    {
        itemView.findViewById<RecyclerView>(R.id.rcl_AuditItemSurveyActions).run {
            layoutManager = LinearLayoutManager(itemView.context,RecyclerView.HORIZONTAL,false)
            // Added once in init; adding it in bind would stack margins each time the holder is
            // reused.
            addItemDecoration(SabianRecyclerHorizontalMargin(R.dimen.ent_stock_item_margin))
        }
    }

    fun bind(item: ItemPOSAudit)
    {
        // Only a title is set; the subtitle and price views in the layout keep whatever text they
        // already hold.
        val name = item.posMaterial.name ?: ""
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemTitle).text = name

        val hasActionList = (item.actions.size > 0)
        itemView.findViewById<RecyclerView>(R.id.rcl_AuditItemSurveyActions).run {
            visibility = if (hasActionList) View.VISIBLE else View.GONE
            if (hasActionList) {
                // Each bind wraps a copy of the actions in a new adapter. With no actions the
                // previous adapter remains attached but the list is gone from layout.
                actionAdapter = StockListAdapter(ArrayList<Any>().apply { for (action in item.actions) add(action) })
                adapter = actionAdapter
            }
        }

        itemView.findViewById<ImageView>(R.id.img_AuditItemSurveyChecked).run {
            // Both branches reset drawable and visibility so recycled rows never keep a stale
            // check mark.
            if (item.isChecked) {
                setImageDrawable(this@HolderPOSAuditItem.vcChecked)
                visibility = View.VISIBLE
            } else {
                this.setImageDrawable(null)
                visibility = View.GONE
            }
        }
    }

}
