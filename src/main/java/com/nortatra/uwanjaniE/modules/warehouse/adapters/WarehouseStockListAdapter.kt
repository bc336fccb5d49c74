/*
 * Extends the stock list adapter so one mixed list can also show StockReceiveItem and
 * StockOrderItem rows. getItemViewType maps each item's class to a view type, and
 * onCreateViewHolder inflates the matching holder layout for that type. onBindViewHolder then
 * casts the holder and the item back and loads the item into the holder. Any other item falls
 * through to StockListAdapter at each of these three steps, so the base rows are handled by the
 * parent as before.
 */
package com.nortatra.uwanjaniE.modules.warehouse.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.adapters.stock.StockListAdapter
import com.nortatra.uwanjaniE.modules.warehouse.adapters.orders.HolderStockOrderItem
import com.nortatra.uwanjaniE.modules.warehouse.adapters.orders.StockOrderItem
import com.nortatra.uwanjaniE.modules.warehouse.adapters.stock.HolderStockReceiveItem
import com.nortatra.uwanjaniE.modules.warehouse.adapters.stock.StockReceiveItem

class WarehouseStockListAdapter(content: ArrayList<Any>) : StockListAdapter(content) {
    companion object{
        /**
         * These are the view-type ids returned by getItemViewType. They must not equal a type the
         * base adapter uses, or the branches here would build and bind its rows.
         */
        const val ITEM_RECEIVE_STOCK = 201
        const val ITEM_ORDER_STOCK = 202
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_RECEIVE_STOCK -> {
                HolderStockReceiveItem(
                    parent.context,
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.ent_holder_stock_receive_item, parent, false),
                )
            }
            ITEM_ORDER_STOCK -> {
                HolderStockOrderItem(
                    parent.context,
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.ent_holder_stock_order_item, parent, false),
                )
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }

    }


    /**
     * Dispatches on holder.itemViewType rather than re-checking the item. The casts below
     * therefore rely on getItemViewType and onCreateViewHolder agreeing for each position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType){
            ITEM_RECEIVE_STOCK ->{
                bindReceiveItem(holder as HolderStockReceiveItem, position)
            }
            ITEM_ORDER_STOCK ->{
                bindOrderItem(holder as HolderStockOrderItem, position)
            }
            else -> super.onBindViewHolder(holder, position)
        }
    }
    private fun bindReceiveItem(holder: HolderStockReceiveItem, position: Int) {
        val item = contents[position]
        holder.loadStockItem(item as StockReceiveItem)
    }

    private fun bindOrderItem(holder: HolderStockOrderItem, position: Int) {
        val item = contents[position]
        holder.loadItem(item as StockOrderItem)
    }

    /**
     * Checks StockReceiveItem before StockOrderItem. An item matching neither, such as a base
     * stock row, gets whatever type StockListAdapter chooses.
     */
    override fun getItemViewType(position: Int): Int {
        when(contents[position])
        {
            is StockReceiveItem ->{
                return ITEM_RECEIVE_STOCK
            }
            is StockOrderItem ->{
                return ITEM_ORDER_STOCK
            }
            else -> {
                return super.getItemViewType(position)
            }
        }
    }
}
