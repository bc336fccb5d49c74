/*
 * Binds a product audit survey row. It shows the category, product description with SKU, and
 * price. Below them sits a horizontal strip of actions that is hidden when the item has none. A
 * themed check mark appears only when the item is checked. One-time setup of the layout manager,
 * item margin and check drawable happens in init, so repeated bind calls only change content.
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
import com.nortatra.uwanjani.adapters.audits.models.ItemProductAuditSurvey
import com.nortatra.uwanjaniE.adapters.stock.StockListAdapter

class HolderAuditSurveyItem(view: View) : RecyclerView.ViewHolder(view) {

    private var actionAdapter: StockListAdapter? = null
    private var vcChecked: VectorDrawableCompat? = null

    init {
        // The margin decoration is added once here; adding it in bind would stack margins on every
        // rebind of a recycled holder.
        initActionList()

        // Built once and reused by every bind instead of being inflated per row.
        vcChecked = VectorDrawableCompat.create(itemView.context.resources,R.drawable.vc_check_circle_white_24dp,null)
        itemView.findViewById<ImageView>(R.id.img_AuditItemSurveyChecked)
                .setColorFilter(ContextCompat.getColor(itemView.context,R.color.uwanjani_theme_color))
    }

    private fun initActionList()
    {
        itemView.findViewById<RecyclerView>(R.id.rcl_AuditItemSurveyActions).run {
            layoutManager = LinearLayoutManager(itemView.context,RecyclerView.HORIZONTAL,false)
            addItemDecoration(SabianRecyclerHorizontalMargin(R.dimen.ent_stock_item_margin))
        }
    }

    fun bind(item: ItemProductAuditSurvey)
    {
        val category = item.audit.product?.category?.name ?: ""
        val product = item.audit.product?.description ?: ""
        val sku = item.audit.sku?.name ?: ""

        // For example, "Soda" with SKU "300ml" gives "Soda 300ml"; a missing SKU leaves a trailing
        // space.
        val subTitle = String.format("%s %s",product,sku)
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemTitle).text = category
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSubTitle).text = subTitle
        // Without a SKU this shows "0.0 ", since price defaults to 0.0 and currency to empty.
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemAuditPrice).text = String.format("%s %s",item.audit.sku?.price ?: 0.0,item.audit.sku?.currency ?: "")

        val hasActionList = (item.actions.size > 0)
        itemView.findViewById<RecyclerView>(R.id.rcl_AuditItemSurveyActions).run {
            visibility = if (hasActionList) View.VISIBLE else View.GONE
            if (hasActionList) {
                // Copies the actions into a fresh list and a new adapter on each bind. When there
                // are no actions, the old adapter stays attached but the list is hidden.
                actionAdapter = StockListAdapter(ArrayList<Any>().apply { for (action in item.actions) add(action) })
                adapter = actionAdapter
            }
        }

        itemView.findViewById<ImageView>(R.id.img_AuditItemSurveyChecked).run {
            // Both branches set drawable and visibility, so a recycled holder never shows the
            // previous row's check state.
            if (item.isChecked) {
                setImageDrawable(this@HolderAuditSurveyItem.vcChecked)
                visibility = View.VISIBLE
            } else {
                this.setImageDrawable(null)
                visibility = View.GONE
            }
        }
    }

}
