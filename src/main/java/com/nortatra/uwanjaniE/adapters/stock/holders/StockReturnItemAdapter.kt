/*
 * Shows each StockConfirmReturnItem of the given list in a holder inflated from
 * ent_holder_stock_confirm_return_item. Each item is handed to the holder's loadItem on bind. The
 * list is kept by reference and its size is read on each getItemCount call.
 */
package com.nortatra.uwanjaniE.adapters.stock.holders

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.nortatra.uwanjani.R

class StockReturnItemAdapter(private val content: ArrayList<StockConfirmReturnItem>) : RecyclerView.Adapter<HolderStockConfirmReturnItem>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolderStockConfirmReturnItem {
        // attachToRoot is false because RecyclerView adds the item view itself.
        return HolderStockConfirmReturnItem(parent.context, LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_stock_confirm_return_item, parent, false))
    }

    override fun getItemCount(): Int {
        return content.size
    }

    override fun onBindViewHolder(holder: HolderStockConfirmReturnItem, position: Int) {
        val item: StockConfirmReturnItem = content[position]
        holder.loadItem(item)
    }
}
