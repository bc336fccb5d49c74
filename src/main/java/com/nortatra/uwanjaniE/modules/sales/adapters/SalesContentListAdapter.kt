/*
 * Shows the same sales rows through a ListAdapter, adding dashboard groups, dashboard statuses and
 * notifications, with no base adapter to fall back on. Lists arrive through submitList and are
 * diffed against the previous one by DIFF_UTIL, after which getItem supplies the item for each
 * position. getItemViewType maps an item's class to one of six codes, onCreateViewHolder inflates
 * the layout for that code, and onBindViewHolder casts the holder and the item before passing the
 * item to the holder.
 */
package com.nortatra.uwanjaniE.modules.sales.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.home.holders.HolderSalesDashboardStatus
import com.nortatra.uwanjani.adapters.home.models.DashboardStatus
import com.nortatra.uwanjani.adapters.notifications.HolderNotificationBox
import com.nortatra.uwanjani.adapters.notifications.SabianNotification
import com.nortatra.uwanjaniE.modules.sales.adapters.customers.holders.HolderSalesCustomer
import com.nortatra.uwanjaniE.modules.sales.adapters.home.holders.HolderSalesDashboardGroupItem
import com.nortatra.uwanjaniE.modules.sales.adapters.home.holders.HolderSalesDashboardItem
import com.nortatra.uwanjaniE.modules.sales.adapters.home.models.SalesDashboardGroupItem
import com.nortatra.uwanjaniE.modules.sales.adapters.home.models.SalesDashboardItem
import com.nortatra.uwanjaniE.modules.sales.adapters.orders.HolderSalesOrder
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.structures.orders.SaleOrderRecord

/**
 * The item type is Any, so every row kind shares one list and one diff callback.
 */
open class SalesContentListAdapter : ListAdapter<Any, RecyclerView.ViewHolder>(DIFF_UTIL)
{
    companion object
    {
        const val ITEM_SALES_DASHBOARD_ITEM = 501
        const val ITEM_SALES_CUSTOMER_ITEM = 502
        const val ITEM_SALES_ORDER_ITEM = 503

        // Codes 501 to 503 repeat those of SalesContentAdapter; codes 504 to 506 are used only
        // here.
        const val ITEM_SALES_DASHBOARD_GROUP_ITEM = 504
        const val ITEM_SALES_DASHBOARD_STATUS = 505
        const val ITEM_NOTIFICATION = 506

        private val DIFF_UTIL = object : DiffUtil.ItemCallback<Any>() {
            // Identity rests on equals. For a class that keeps the default equals, a rebuilt
            // object with the same data counts as a removal plus an insertion rather than a
            // change.
            override fun areItemsTheSame(oldItem: Any, newItem: Any) : Boolean {
                return oldItem == newItem
            }

            // This is only asked once equals has matched, and the row is rebound only when the
            // toString texts differ. For example, two equal orders whose strings differ in one
            // field are redrawn, while a field left out of toString never triggers a rebind.
            override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
                return oldItem.toString() == newItem.toString()
            }
        }
    }

    /**
     * Given to every order row at bind time. Records carry no listener of their own here, so all
     * orders share this handler, and reassigning it only affects rows bound afterwards.
     */
    var onOrderClick: ((SaleOrderRecord) -> Unit)? = null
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

            ITEM_SALES_DASHBOARD_GROUP_ITEM ->
            {
                HolderSalesDashboardGroupItem(LayoutInflater.from(parent.context).inflate(
                    R.layout.ent_holder_sales_dashboard_group, parent, false))
            }

            ITEM_SALES_DASHBOARD_STATUS ->
            {
                HolderSalesDashboardStatus(LayoutInflater.from(parent.context).inflate(
                    R.layout.ent_holder_sales_current_status_holder, parent, false))
            }

            ITEM_NOTIFICATION ->
            {
                HolderNotificationBox(LayoutInflater.from(parent.context).inflate(
                    R.layout.holder_notiication_box, parent, false))
            }


            else ->
            {
                // Any other code yields null and the !! below throws NullPointerException.
                // getItemViewType falls back to RecyclerView's default code of 0 for an unknown
                // class, so submitting an item outside the six handled classes fails here.
                null
            }
        }!!
    }

    /**
     * Dispatches on the code stored with the holder at creation, so each cast matches the class
     * built above. The empty else is not reached for such holders, because creation already fails
     * for any other code.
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
            ITEM_SALES_DASHBOARD_GROUP_ITEM ->
            {
                bindSalesDashboardGroupItem(holder as HolderSalesDashboardGroupItem, position)
            }
            ITEM_SALES_DASHBOARD_STATUS ->
            {
                bindSalesStatusItem(holder as HolderSalesDashboardStatus, position)
            }
            ITEM_NOTIFICATION ->
            {
                bindNotificationItem(holder as HolderNotificationBox, position)
            }
            else ->
            {
            }
        }

    }

    private fun bindSalesOrderItem(holderSalesOrder: HolderSalesOrder, position: Int)
    {
        val salesOrderModel: SaleOrderRecord = getItem(position) as SaleOrderRecord
        // Always overwritten, even with null, so a recycled holder drops the handler it had for a
        // previous order.
        holderSalesOrder.onClick = onOrderClick
        holderSalesOrder.loadOrder(salesOrderModel)
    }

    private fun bindSalesDashboardItem(holderSalesDashboardItem: HolderSalesDashboardItem, position: Int)
    {
        holderSalesDashboardItem.bind(getItem(position) as SalesDashboardItem)
    }

    private fun bindSalesDashboardGroupItem(holder: HolderSalesDashboardGroupItem, position: Int)
    {
        holder.bind(getItem(position) as SalesDashboardGroupItem)
    }

    private fun bindSalesCustomerItem(holderSalesCustomer: HolderSalesCustomer, position: Int)
    {
        // The holder receives the position at bind time. If the differ later moves this row
        // without rebinding it, that number no longer matches where the row sits.
        holderSalesCustomer.loadItem(getItem(position) as Customer, position)
    }

    private fun bindSalesStatusItem(holder: HolderSalesDashboardStatus, position: Int)
    {
        holder.bind(getItem(position) as DashboardStatus)
    }

    private fun bindNotificationItem(holder: HolderNotificationBox, position: Int)
    {
        holder.loadContent(getItem(position) as SabianNotification)
    }

    /**
     * getItem reads the list last committed by the differ. Checks run from top to bottom and the
     * first class that matches decides the code.
     */
    override fun getItemViewType(position: Int): Int {
        val obj = getItem(position)
        return when
        {
            obj is SalesDashboardItem ->
            {
                ITEM_SALES_DASHBOARD_ITEM
            }

            obj is SalesDashboardGroupItem ->
            {
                ITEM_SALES_DASHBOARD_GROUP_ITEM
            }

            obj is Customer ->
            {
                ITEM_SALES_CUSTOMER_ITEM
            }
            obj is SaleOrderRecord ->
            {
                ITEM_SALES_ORDER_ITEM
            }

            obj is DashboardStatus ->
            {
                ITEM_SALES_DASHBOARD_STATUS
            }
            obj is SabianNotification ->
            {
                ITEM_NOTIFICATION
            }
            else ->
            {
                super.getItemViewType(position)
            }
        }
    }
}
