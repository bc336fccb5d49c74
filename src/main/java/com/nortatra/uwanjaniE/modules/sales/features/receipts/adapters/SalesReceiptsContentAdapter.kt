/*
 * Extends SalesContentListAdapter with one more row kind. ItemReceipt entries get view type 10001,
 * a HolderReceiptItem inflated from the receipt row layout, and a bind that hands the item to that
 * holder. Every other item, view type, holder creation and bind goes to the parent unchanged.
 */
package com.nortatra.uwanjaniE.modules.sales.features.receipts.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.modules.sales.adapters.SalesContentListAdapter

class SalesReceiptsContentAdapter:SalesContentListAdapter() {

    companion object {
        /**
         * This value must differ from every view type the parent returns, or the parent's rows
         * would be built and bound as receipts.
         */
        const val ITEM_RECEIPT_ITEM         =  10001
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val context = parent.context
        return when (viewType){

            ITEM_RECEIPT_ITEM -> {
                // attachToRoot is false because RecyclerView attaches the view itself; parent is
                // still passed so the layout params are built for it.
                val view = LayoutInflater.from(context).inflate(R.layout.ent_holder_sales_receipt_item, parent, false)
                HolderReceiptItem(view)
            }

            else -> super.onCreateViewHolder(parent, viewType)
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (holder.itemViewType){
            // Dispatch goes by the holder's stored type, which getItemViewType assigned, so the
            // casts hold only while that mapping and this one stay in step.
            ITEM_RECEIPT_ITEM -> bindReceiptItem(holder as HolderReceiptItem,position)
            else -> super.onBindViewHolder(holder, position)
        }
    }

    private fun bindReceiptItem(holder: HolderReceiptItem, position: Int) {
        val pndItem = getItem(position)
        holder.bind(pndItem as ItemReceipt)
    }

    override fun getItemViewType(position: Int): Int {

        val item = getItem(position)
        return when (item) {
            is ItemReceipt -> ITEM_RECEIPT_ITEM
            else -> super.getItemViewType(position)
        }
    }

}
