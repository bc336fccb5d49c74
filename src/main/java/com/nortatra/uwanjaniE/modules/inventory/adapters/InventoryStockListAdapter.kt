/*
 * Extends StockListAdapter with one extra row kind. Every ProductInventoryStock entry gets
 * STOCK_ISSUE_CONFIRM and is drawn with the issue-confirm layout and
 * HolderInventoryIssueConfirmItem. All other entries keep the parent adapter's type, holder and
 * binding.
 */
package com.nortatra.uwanjaniE.modules.inventory.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.adapters.stock.StockListAdapter
import com.nortatra.uwanjaniE.modules.inventory.adapters.holders.HolderInventoryIssueConfirmItem
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock

class InventoryStockListAdapter(content: ArrayList<Any>): StockListAdapter(content) {

    companion object{
        /**
         * This code must not equal any code StockListAdapter returns. Otherwise the parent's rows
         * would be routed to the confirm holder and fail its cast.
         */
        const val STOCK_ISSUE_CONFIRM = 10002
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            STOCK_ISSUE_CONFIRM->{
                val view = LayoutInflater.from(parent.context).inflate(R.layout.ent_inventory_holder_issue_confirm_item,parent,false)
                HolderInventoryIssueConfirmItem(view)
            }

            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder.itemViewType){
            STOCK_ISSUE_CONFIRM->{
                // The holder's type was set by getItemViewType below, so only rows whose entry was
                // a ProductInventoryStock reach this cast.
                bindIssueConfirmItem(holder as HolderInventoryIssueConfirmItem,position)
            }

            else -> super.onBindViewHolder(holder, position)
        }
    }

    private fun bindIssueConfirmItem(holder:HolderInventoryIssueConfirmItem,position: Int){
        // The entry at position must be a ProductInventoryStock. Only those entries receive
        // STOCK_ISSUE_CONFIRM in getItemViewType.
        val item:ProductInventoryStock = contents[position] as ProductInventoryStock


        holder.bindItem(item)
    }

    override fun getItemViewType(position: Int): Int {
        val item = contents[position]

        // The ProductInventoryStock check runs before delegating to the parent. That class
        // therefore always takes the confirm row, whatever the parent adapter would choose for it.
        return when{
            item is ProductInventoryStock ->{
                STOCK_ISSUE_CONFIRM
            }

            else -> super.getItemViewType(position)
        }
    }
}
