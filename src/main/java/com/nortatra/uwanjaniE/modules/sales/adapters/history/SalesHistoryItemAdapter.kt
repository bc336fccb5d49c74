/*
 * Feeds a RecyclerView from one list that holds sale records and stock-issue records of mixed
 * types. getItemViewType maps each record's class to a code. onCreateViewHolder inflates the
 * layout and holder for that code, and onBindViewHolder casts the item at the position back to the
 * class that matches its code. Subclasses add row kinds by overriding the same three methods.
 */
package com.nortatra.uwanjaniE.modules.sales.adapters.history

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.modules.sales.structures.SalesStockIssue
import com.nortatra.uwanjaniE.modules.sales.structures.history.ProductSaleHistory

/**
 * items is read on every count, type and bind call, so after it is changed or replaced the adapter
 * must be notified before the list redraws.
 */
open class SalesHistoryItemAdapter(var items: ArrayList<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    companion object
    {
        const val ITEM_ISSUES = 101
        const val ITEM_SALES = 102
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    {
        var holder: RecyclerView.ViewHolder? = null
        val context = parent.context
        when(viewType)
        {
            ITEM_SALES ->
            {
                val historyView = LayoutInflater.from(context).inflate(R.layout.ent_holder_sales_history, parent, false)
                holder = HolderSalesHistoryItem(parent.context, historyView)
            }

            ITEM_ISSUES ->
            {
                val historyView = LayoutInflater.from(context).inflate(R.layout.ent_holder_sales_issue_history, parent, false)
                holder = HolderSalesIssueHistoryItem(parent.context, historyView)
            }
        }

        return holder!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    {
        when(holder.itemViewType)
        {
            ITEM_SALES -> bindSalesHolder(holder as HolderSalesHistoryItem, position)
            ITEM_ISSUES -> bindIssueHolder(holder as HolderSalesIssueHistoryItem, position)
        }
    }

    private fun bindIssueHolder(holder: HolderSalesIssueHistoryItem, position: Int)
    {
        // getItemViewType tags a position ITEM_ISSUES only when it holds a SalesStockIssue, which
        // is what makes this cast hold.
        val issue = items[position] as SalesStockIssue
        holder.loadHistoryItem(issue)
    }

    private fun bindSalesHolder(holder: HolderSalesHistoryItem, position: Int)
    {
        val sale = items[position] as ProductSaleHistory
        holder.loadHistoryItem(sale)
    }

    /**
     * The SalesStockIssue check comes first, so an item that matches both classes is shown as an
     * issue.
     */
    override fun getItemViewType(position: Int) = when(items[position])
    {
        is SalesStockIssue -> ITEM_ISSUES
        is ProductSaleHistory -> ITEM_SALES
        else -> super.getItemViewType(position)
    }
}
