/*
 * Extends the sales history adapter with a third row kind for ProductSaleReturnHistory records
 * kept in the same mixed items list. getItemViewType tags those records ITEM_RETURN. Creating and
 * binding then send that code to HolderSalesReturnHistoryItem and pass every other code to the
 * parent.
 */
package com.nortatra.uwanjaniE.modules.sales.adapters.history

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.modules.sales.structures.history.ProductSaleReturnHistory

class ReturnsHistoryItemAdapter(items: ArrayList<Any>) : SalesHistoryItemAdapter(items)
{
    companion object
    {
       // 203 stays apart from the parent's 101 and 102, so the view type codes do not collide.
       const val ITEM_RETURN = 203
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    {
        val context = parent.context
        return when(viewType)
        {
            ITEM_RETURN ->
            {
                val returnView = LayoutInflater.from(context).inflate(R.layout.ent_holder_stock_return_view_item, parent, false)
                HolderSalesReturnHistoryItem(returnView)
            }
            else ->  super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    {
        if(holder.itemViewType == ITEM_RETURN) bindReturnsHolder(holder as HolderSalesReturnHistoryItem, position)
        else super.onBindViewHolder(holder, position)
    }

    private fun bindReturnsHolder(holder: HolderSalesReturnHistoryItem, position: Int)
    {
        // The cast holds because getItemViewType gives ITEM_RETURN only to
        // ProductSaleReturnHistory items.
        val historyReturn = items[position] as ProductSaleReturnHistory
        holder.bindItem(historyReturn)
    }

    override fun getItemViewType(position: Int) = if(items[position] is ProductSaleReturnHistory) ITEM_RETURN else super.getItemViewType(position)
}
