/*
 * Shows a list of stock edit rows in a RecyclerView, inflating the same holder layout for every
 * position and handing each item to its holder to load.
 */
package com.nortatra.uwanjaniE.adapters.stock

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.adapters.stock.holders.HolderStockEditItem
import com.nortatra.uwanjaniE.adapters.stock.models.StockEditItem

class StockEditListAdapter(var content: List<Any>) : RecyclerView.Adapter<HolderStockEditItem>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolderStockEditItem {
        return HolderStockEditItem(
            parent.context,
            LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_stock_edit_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return content.size
    }

    override fun onBindViewHolder(holder: HolderStockEditItem, position: Int) {
        // Every element of content must be a StockEditItem, since any other type throws
        // ClassCastException here.
        holder.loadStockItem(content[position] as StockEditItem)
    }
}
