/*
 * Binds a stock card for a StockViewItem on top of HolderStockItem. The constructor runs once per
 * holder: it sets up the horizontal action list and maps tooltip keys to views. Each loadStockItem
 * call fills the texts, shows or hides the attention icon, shows tooltips for the mapped keys,
 * attaches a new action adapter and formats pre-orders. Optional containers and the icon are
 * looked up as nullable views, so layouts may omit them.
 */
package com.nortatra.uwanjaniE.adapters.stock.holders

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beardedhen.androidbootstrap.FontAwesomeText
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianRecyclerHorizontalMargin
import com.dorbevan.utilities.SabianUtilities
import com.tooltip.Tooltip
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjaniE.adapters.stock.StockListAdapter
import com.nortatra.uwanjaniE.adapters.stock.models.StockItem
import com.nortatra.uwanjaniE.adapters.stock.models.StockViewItem

open class HolderStockViewItem : HolderStockItem {
    /**
     * Replaced with a new StockListAdapter on each bind that has actions; only the latest one is
     * kept.
     */
    private var actionAdapter: StockListAdapter? = null;
    /**
     * Keys must match the keys of StockViewItem.tooltipMessages; messages whose key is missing
     * here are skipped.
     */
    private val toolTipTargets: LinkedHashMap<String, View> = LinkedHashMap()

    /**
     * initToolTipTargets is open and called here, so an override runs before the subclass's own
     * property initializers.
     */
    @SuppressLint("CutPasteId")
    constructor(c: Context, v: View)  : super(c, v) {
        initActionList()
        initToolTipTargets()
    }

    /**
     * Done once per holder, so the margin decoration is not added again on every rebind.
     */
    private fun initActionList() {
        val rcl = itemView.findViewById<RecyclerView>(R.id.rcl_EntStockItemViewActionList)
        rcl.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        rcl.addItemDecoration(SabianRecyclerHorizontalMargin(R.dimen.ent_stock_item_margin))
    }

    /**
     * Customized stock cards may require custom tooltip placeholders
     */
    protected open fun initToolTipTargets() {
        // "pTitle" and the keys below are the only tooltip keys this base card understands.
        toolTipTargets["pTitle"] = itemView.findViewById(R.id.sct_EntStockItemTitle)
        toolTipTargets["pSubTitle"] = itemView.findViewById(R.id.sct_EntStockItemSubTitle)
        toolTipTargets["pMinMax"] = itemView.findViewById(R.id.sct_EntStockItemViewMaxMinValue)
        toolTipTargets["pCurrentStock"] = itemView.findViewById(R.id.sct_EntStockItemViewCurrentUnitsValue)
        toolTipTargets["pPreOrders"] = itemView.findViewById(R.id.sct_EntStockItemViewPreOrdersValue)
        toolTipTargets["pIcon"] = itemView.findViewById(R.id.fat_EntStockItemIcon)
    }

    override fun loadStockItem(item: StockItem) {
        val productStock = item.productStock
        val viewItem = item as StockViewItem
        val product = productStock?.product
        val sku: SabianProductSku? = viewItem.productStock?.sku
        val productDescription = if (!SabianUtilities.IsStringEmpty(product?.description)) product?.description else product?.name
        // The SKU packaging is used as the unit label in the current-stock, min/max and pre-order
        // texts.
        val title: String? = sku?.packaging

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemTitle).text = product?.category?.name ?: ""
        // The subtitle is the description and SKU name joined by a space.
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSubTitle).text = "$productDescription ${sku?.name}"

        // Nullable lookup: cards without this icon skip the attention styling.
        val fontEntStockItemIcon = itemView.findViewById<FontAwesomeText?>(R.id.fat_EntStockItemIcon)
        if (fontEntStockItemIcon != null) {
            fontEntStockItemIcon.visibility = if (viewItem.requiresAttention) View.VISIBLE else View.GONE
            if (viewItem.requiresAttention) {
                fontEntStockItemIcon.setIcon("fa-exclamation-triangle")
                fontEntStockItemIcon.setTextColor(mContext.resources.getColor(com.dorbevan.R.color.colorAccent))
            }
        }

        // Flags are checked in order: units-and-items, then items, then units, else the raw count
        // with the label. For example, currentStock 24, getPackageUnits() 2 and title "Box" with
        // displayAsUnitsAndItems give "24 items (2 Box)".
        val current_stock = if (item.displayAsUnitsAndItems) {
            "${productStock?.currentStock} items (${productStock?.getPackageUnits()} $title)"
        } else if (item.displayAsItems) {
            "${productStock?.currentStock} items"
        } else if (item.displayAsUnits) {
            "${productStock?.getPackageUnits()} $title"
        } else {
            "${productStock?.currentStock} $title"
        }

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemViewCurrentUnitsValue).text = current_stock
        // Missing reorder levels show as 0, so a null min and a max of 50 give "0/50 Box".
        val min = viewItem.minReorder ?: 0
        val max = viewItem.maxReorder ?: 0
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemViewMaxMinValue).text = "$min/$max $title"

        // Tooltips appear only on cards needing attention and are shown immediately on bind. Each
        // one anchors to the view mapped under its key, with gravity taken from the message's
        // position.
        if (viewItem.requiresAttention) {
            if (viewItem.tooltipMessages?.isNotEmpty() == true) {
                viewItem.tooltipMessages?.forEach { (k, v) ->
                    if (toolTipTargets.containsKey(k)) {
                        // containsKey was just checked, so this returns the stored view.
                        val target = toolTipTargets[k]!!
                        Tooltip.Builder(target)
                                .setText(v.message)
                                .setGravity(v.position.position)
                                .setBackgroundColor(ContextCompat.getColor(mContext, R.color.uwanjani_white_color))
                                .setTextColor(ContextCompat.getColor(mContext, R.color.outlet_list_sub_title_color))
                                .setCornerRadius(R.dimen.ent_stock_item_margin)
                                .setDismissOnClick(true)
                                .show()
                    }
                }
            }
        }

        // With no actions the list is only hidden; the previous adapter stays attached.
        val hasActions = viewItem.actions.isNotEmpty()
        val rcl = itemView.findViewById<RecyclerView>(R.id.rcl_EntStockItemViewActionList)
        rcl.visibility = if (hasActions) View.VISIBLE else View.GONE
        if (hasActions) {
            // The actions are copied into a fresh list of Any for a new StockListAdapter.
            val items = arrayListOf<Any>()
            viewItem.actions.forEach { items.add(it) }
            actionAdapter = StockListAdapter(items)
            rcl.adapter = actionAdapter
        }

        // Negative pre-orders clamp to 0 and show "0". Otherwise the raw count and packaging units
        // are shown, so preOrders 6, preOrdersPackagingUnits 1 and title "Box" give "6 items (1
        // Box)".
        val preOrders = maxOf(productStock!!.preOrders, 0)
        val pre_orders = if (preOrders == 0) "0" else "${productStock.preOrders} items (${productStock.preOrdersPackagingUnits} $title)"
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemViewPreOrdersValue).text = pre_orders
        // Both containers are optional; their visibility follows the displayPreOrders and
        // displayReorderLevels flags.
        itemView.findViewById<LinearLayout?>(R.id.ll_EntStockItemViewPreOrdersContainer)?.visibility = if (viewItem.displayPreOrders) View.VISIBLE else View.GONE
        itemView.findViewById<LinearLayout?>(R.id.ll_EntStockItemViewMaxMinContainer)?.visibility = if (viewItem.displayReorderLevels) View.VISIBLE else View.GONE
    }
}
