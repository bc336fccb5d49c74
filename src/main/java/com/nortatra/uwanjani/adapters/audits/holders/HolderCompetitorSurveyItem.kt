/*
 * Binds a competitor product survey row. It shows the category and name, adding the SKU name only
 * when the competitor allows SKUs, and the price only when it allows prices. It also shows an
 * action strip hidden when empty and a themed check mark for checked items. Unlike the other
 * holders, the check mark update is posted to the image view's queue rather than applied during
 * bind.
 */
package com.nortatra.uwanjani.adapters.audits.holders

import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.audits.models.ItemCompetitorProductSurvey
import com.nortatra.uwanjaniE.adapters.stock.StockListAdapter

class HolderCompetitorSurveyItem(view: View) : RecyclerView.ViewHolder(view) {

    private var actionAdapter: StockListAdapter? = null
    private var vcChecked: VectorDrawableCompat? = null

    init {
        initActionList()

        vcChecked = VectorDrawableCompat.create(itemView.context.resources,R.drawable.vc_check_circle_white_24dp,null)
        itemView.findViewById<ImageView>(R.id.img_AuditItemSurveyChecked)
                .setColorFilter(ContextCompat.getColor(itemView.context, R.color.uwanjani_theme_color))
    }

    private fun initActionList()
    {
        itemView.findViewById<RecyclerView>(R.id.rcl_AuditItemSurveyActions).run {
            // No margin decoration is added here, so actions sit without the spacing used by the
            // other survey holders.
            layoutManager = LinearLayoutManager(itemView.context,RecyclerView.HORIZONTAL,false)
        }
    }

    fun bind(item: ItemCompetitorProductSurvey)
    {
        var description = item.competitor.product?.name ?: ""
        // Blank when the SKU is missing or its value is 0, so such a SKU adds no name.
        val skuName = if ((item.competitor.sku != null) && (item.competitor.sku?.value != 0))
            (item.competitor.sku?.name ?: "")
        else ""
        val category = (item.competitor.product?.category?.name ?: "")

        if (item.competitor.canHaveSkus) {
            // With SKUs allowed but blank skuName, this yields the name plus a trailing space.
            description = String.format("%s %s", description, skuName)
        }

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemTitle).text = category
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSubTitle).text = description

        var price = ""
        if (item.competitor.canHavePrice) {
            // A zero or negative price shows as blank. For example, price 0.0 with currency "USD"
            // displays " USD".
            val displayPrice = if ((item.competitor.sku?.price ?: 0.0) <= 0.0) "" else item.competitor.sku?.price.toString()
            price = String.format("%s %s", displayPrice, (item.competitor.sku?.currency ?: ""))
        }

        // Set on every bind, so a row that cannot show a price clears any text left by a previous
        // binding.
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemAuditPrice).text = price

        val hasActionList = (item.actions.isNotEmpty())
        itemView.findViewById<RecyclerView>(R.id.rcl_AuditItemSurveyActions).run {
            visibility = if (hasActionList) View.VISIBLE else View.GONE

            if (hasActionList) {
                // A new adapter over a copy of the actions on each bind; with no actions the old
                // adapter stays but is hidden.
                actionAdapter = StockListAdapter(ArrayList<Any>().apply { for (action in item.actions) add(action) })
                adapter = actionAdapter
            }
        }

        itemView.findViewById<ImageView>(R.id.img_AuditItemSurveyChecked).run {
            // Runs after bind returns. If the holder is rebound first, posted updates run in order
            // and the last binding's state wins.
            post {
                if (item.isChecked) {
                    setImageDrawable(this@HolderCompetitorSurveyItem.vcChecked)
                    visibility = View.VISIBLE
                } else {
                    this.setImageDrawable(null)
                    visibility = View.GONE
                }
            }
        }
    }

}
