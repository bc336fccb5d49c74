/*
 * Shows a mixed list of sales dashboard summaries, customers and sale orders in a RecyclerView,
 * and hands every other item class back to MainContentAdapter. getItemViewType picks a type code
 * from the item's class, onCreateViewHolder inflates the matching layout and holder for that code,
 * and onBindViewHolder casts the holder and the item at the same position before filling it. All
 * three read the inherited contents list by position, so a change to that list must reach the
 * adapter as a notification before the next lookup or bind.
 */
package com.nortatra.uwanjaniE.modules.sales.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.dashboard.models.DashboardItem
import com.nortatra.uwanjaniE.adapters.MainContentAdapter
import com.nortatra.uwanjaniE.modules.sales.adapters.customers.holders.HolderSalesCustomer
import com.nortatra.uwanjaniE.modules.sales.adapters.home.holders.HolderSalesDashboardItem
import com.nortatra.uwanjaniE.modules.sales.adapters.home.models.SalesDashboardItem
import com.nortatra.uwanjaniE.modules.sales.adapters.orders.HolderSalesOrder
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.structures.orders.SaleOrderRecord

/**
 * The list is passed straight to MainContentAdapter and read here by index. Rows are told apart
 * only by class, so one list can hold all three sales kinds mixed with whatever the base adapter
 * draws.
 */
class SalesContentAdapter(contents: ArrayList<Any>) : MainContentAdapter(contents)
{
    companion object
    {
        // These codes are shared by getItemViewType, onCreateViewHolder and onBindViewHolder. If
        // super.getItemViewType returned one of these values for some other item, that item would
        // be routed to a sales holder instead of the base adapter's.
        const val ITEM_SALES_DASHBOARD_ITEM = 501
        const val ITEM_SALES_CUSTOMER_ITEM = 502
        const val ITEM_SALES_ORDER_ITEM = 503
    }

    /**
     * Fallback click handler for order rows that have no listener of their own. Each bind copies
     * the current reference into the holder, so reassigning it only affects rows bound afterwards.
     */
    var onOrderClick: ((SaleOrderRecord) -> Unit)? = null

    private var onDashboardClick: ((item: DashboardItem, position: Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType)
        {
            ITEM_SALES_DASHBOARD_ITEM ->
            {
                HolderSalesDashboardItem(parent.context, LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_sales_dashboard_summary, parent, false))
            }
            ITEM_SALES_CUSTOMER_ITEM ->
            {
                HolderSalesCustomer(parent.context,
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.ent_holder_sales_customer, parent, false))
            }
            ITEM_SALES_ORDER_ITEM ->
            {
                HolderSalesOrder(parent.context,
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.ent_holder_sales_customer_order, parent, false))
            }
            else ->
            {
                super.onCreateViewHolder(parent, viewType)
            }
        }
    }

    /**
     * holder.itemViewType is the code getItemViewType returned when this holder was created, so
     * each cast below matches the class built in onCreateViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType)
        {
            ITEM_SALES_DASHBOARD_ITEM ->
            {
                bindSalesDashboardItem(holder as HolderSalesDashboardItem, position)
            }
            ITEM_SALES_CUSTOMER_ITEM ->
            {
                bindSalesCustomerItem(holder as HolderSalesCustomer, position)
            }
            ITEM_SALES_ORDER_ITEM ->
            {
                bindSalesOrderItem(holder as HolderSalesOrder, position)
            }
            else ->
            {
                super.onBindViewHolder(holder, position)
            }
        }
    }

    private fun bindSalesOrderItem(holderSalesOrder: HolderSalesOrder, position: Int)
    {
        val salesOrderModel: SaleOrderRecord = contents[position] as SaleOrderRecord
        // The record's own listener takes precedence over the adapter-wide click handler
        salesOrderModel.onOrderSelectListener?.let { listener ->
            holderSalesOrder.onClick = {
                listener.onSelect(it)
            }
        } ?:  kotlin.run {
            // This is assigned even when onOrderClick is null, so a recycled holder never keeps
            // the handler of the order it showed before.
            holderSalesOrder.onClick = onOrderClick
        }

        holderSalesOrder.loadOrder(salesOrderModel)
    }

    private fun bindSalesDashboardItem(holderSalesDashboardItem: HolderSalesDashboardItem, position: Int)
    {
        holderSalesDashboardItem.bind(contents[position] as SalesDashboardItem)
    }

    private fun bindSalesCustomerItem(holderSalesCustomer: HolderSalesCustomer, position: Int)
    {
        holderSalesCustomer.loadItem(contents[position] as Customer, position)
    }

    override fun getItemCount(): Int {
        return contents.size
    }

    /**
     * Checks run from top to bottom and the first class that matches decides the code; anything
     * else is left to the base adapter.
     */
    override fun getItemViewType(position: Int): Int {
        val obj = contents[position]
        return when
        {
            obj is SalesDashboardItem ->
            {
                ITEM_SALES_DASHBOARD_ITEM
            }
            obj is Customer ->
            {
                ITEM_SALES_CUSTOMER_ITEM
            }
            obj is SaleOrderRecord ->
            {
                ITEM_SALES_ORDER_ITEM
            }
            else ->
            {
                super.getItemViewType(position)
            }
        }
    }
}
