/*
 * Shows audit rows in a RecyclerView by adding two row kinds to those StockListAdapter already
 * handles: StockAuditItem entries and ProductAuditStock confirmation entries. getItemViewType
 * picks a code from the runtime class of each entry in contents. onCreateViewHolder inflates the
 * layout and holder for that code, and onBindViewHolder casts the holder and the entry back and
 * passes the entry to the holder. Any other entry is handed to the base adapter at each of these
 * three steps, so all three when blocks must list the same kinds.
 */
package com.nortatra.uwanjaniE.modules.auditors.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.adapters.stock.StockListAdapter
import com.nortatra.uwanjaniE.modules.auditors.adapters.stock.holders.HolderStockAuditConfirmItem
import com.nortatra.uwanjaniE.modules.auditors.adapters.stock.holders.HolderStockAuditItem
import com.nortatra.uwanjaniE.modules.auditors.adapters.stock.models.StockAuditItem
import com.nortatra.uwanjaniE.modules.auditors.strucutres.ProductAuditStock

class AuditStockListAdapter(content: ArrayList<Any>) :
    StockListAdapter(content) {
    companion object {
        /**
         * These codes share one integer space with the base adapter's view types, so a base code
         * equal to either one would be sent to the audit holders.
         */
        const val ITEM_AUDIT_STOCK = 10001
        const val STOCK_AUDIT_CONFIRM_STOCK = 10002
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_AUDIT_STOCK -> {
                val userIdView = LayoutInflater.from(parent.context).inflate(
                    R.layout.ent_holder_auditor_warehouse_audit, parent, false
                )
                HolderStockAuditItem(parent.context, userIdView)
            }
            STOCK_AUDIT_CONFIRM_STOCK -> {
                val userIdView = LayoutInflater.from(parent.context).inflate(
                    R.layout.ent_holder_auditor_confirm_audit_item, parent, false
                )
                HolderStockAuditConfirmItem(userIdView)
            }
            else -> {
                super.onCreateViewHolder(parent, viewType)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            ITEM_AUDIT_STOCK -> {
                // RecyclerView binds a holder only to positions with the view type it was created
                // for, so this cast and the one in bindAudititem hold.
                bindAudititem(holder as HolderStockAuditItem, position)
            }
            STOCK_AUDIT_CONFIRM_STOCK -> {
                bindAuditConfirmItem(holder as HolderStockAuditConfirmItem, position)
            }
            else -> {
                super.onBindViewHolder(holder, position)
            }
        }
    }

    private fun bindAudititem(holderStockAuditItem: HolderStockAuditItem, position: Int) {
        // The cast holds because getItemViewType returned ITEM_AUDIT_STOCK only for StockAuditItem
        // entries.
        val stockItem = contents[position] as StockAuditItem
        holderStockAuditItem.loadItem(stockItem)
    }


    private fun bindAuditConfirmItem(holderStockAuditConfirmItem: HolderStockAuditConfirmItem,position: Int){
        val stockItem = contents[position] as ProductAuditStock
        holderStockAuditConfirmItem.bindItem(stockItem)
    }


    override fun getItemViewType(position: Int): Int {
        // The check uses the runtime class of the entry, and the first matching branch wins.
        return when (contents[position]) {
            is StockAuditItem -> {
                ITEM_AUDIT_STOCK
            }
            is ProductAuditStock -> {
                STOCK_AUDIT_CONFIRM_STOCK
            }
            else -> {
                super.getItemViewType(position)
            }
        }
    }
}
