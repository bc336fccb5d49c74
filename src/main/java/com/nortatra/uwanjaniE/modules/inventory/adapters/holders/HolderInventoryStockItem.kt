/*
 * Binds a stock row with the inventory name, a subtitle built from the category and type names,
 * the current unit count, a condition stat and a horizontal list of actions. The action
 * RecyclerView gets its layout manager and margin decoration once, when the holder is created,
 * while bind replaces its adapter each time. Stats are rebuilt on each bind by clearing their
 * container and then inserting rows through addStat.
 */
package com.nortatra.uwanjaniE.modules.inventory.adapters.holders

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.common.base.Joiner
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianRecyclerHorizontalMargin
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.adapters.stock.StockListAdapter
import com.nortatra.uwanjaniE.modules.inventory.adapters.models.ItemInventoryStock

class HolderInventoryStockItem(v: View) : RecyclerView.ViewHolder(v) {
    private var actionAdapter: StockListAdapter? = null

    init {
        initActionList()
    }

    private fun initActionList() {
        val rcl = itemView.findViewById<RecyclerView>(R.id.rcl_EntStockItemViewActionList)

        // Done in init rather than in bind so the decoration is added only once; adding it on each
        // bind would stack margins on recycled holders.
        rcl.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        rcl.addItemDecoration(SabianRecyclerHorizontalMargin(R.dimen.ent_stock_item_margin))
    }

    fun bind(item: ItemInventoryStock) {
        val stock = item.stock
        val stockInventory = stock.inventory
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemTitle).setText(stockInventory.name)

        var category: String? = null
        if (stockInventory.category != null) {
            category = stockInventory.category!!.name
        }
        var type: String? = null
        if (stockInventory.type != null) {
            type = stockInventory.type!!.name
        }
        // A missing category or type becomes an empty string, so a stock with neither still shows
        // a single space.
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSubTitle).text = StringBuilder().apply {
            append(category ?: "")
            append(" ")
            append(type ?: "")
        }

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemViewCurrentUnitsValue)
            .setText("${stock.currentStock}")
        itemView.findViewById<LinearLayout>(R.id.ll_EntStockItemStatsContainer).removeAllViews()

        val stockCondition: String = ""
        val conditionList: MutableList<String> = mutableListOf()
        // With conditions, each becomes "name : amount" and they are joined with commas, so Good
        // with 3 and Worn with 1 give "Good : 3, Worn : 1"; otherwise the single condition text is
        // shown, or an empty string when it is null.
        if (stock.hasConditions()) {
            for (cond in stock.conditionList!!) {
                conditionList.add(cond.name + " : " + cond.amount)
            }
        } else {
            conditionList.add(stock.condition ?: stockCondition)
        }
        val joiner = Joiner.on(", ")
        val stockConditionStr = joiner.join(conditionList)
        addStat("Condition", stockConditionStr)

        // Populate Actions
        val actions = item.actions
        // An empty action list hides the RecyclerView but leaves its previous adapter attached.
        val actionVisible = actions.size > 0
        val rclActions = itemView.findViewById<RecyclerView>(R.id.rcl_EntStockItemViewActionList)
        rclActions.visibility = if (actionVisible) View.VISIBLE else View.GONE

        if (actionVisible) {
            val actionList: ArrayList<Any> = arrayListOf()
            for (action in actions) {
                actionList.add(action)
            }

            actionAdapter = StockListAdapter(actionList)

            rclActions.adapter = actionAdapter
        }
    }

    /**
     * Inserts at index 0, so each added stat appears above the ones added before it.
     */
    private fun addStat(title: String, subTitle: String) {
        val inflater = LayoutInflater.from(itemView.context)
        val view = inflater.inflate(R.layout.ent_holder_stock_stat_item, null)
        view.findViewById<SabianCondensedText>(R.id.sct_EntStockStatItemTitle).setText(title)
        view.findViewById<SabianCondensedText>(R.id.sct_EntStockStatItemValue).setText(subTitle)
        itemView.findViewById<LinearLayout>(R.id.ll_EntStockItemStatsContainer).addView(view, 0)
    }
}
