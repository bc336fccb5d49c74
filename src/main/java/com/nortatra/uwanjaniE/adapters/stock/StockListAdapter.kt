/*
 * Feeds a RecyclerView from one mixed list of stock, transfer, return, issue and action models,
 * choosing a row layout and holder by each element's class. getItemViewType tests the element at a
 * position against the model classes in a fixed order and returns one of the companion's type
 * codes. RecyclerView passes that code to onCreateViewHolder, which inflates the matching layout
 * and builds the holder. It then passes the holder to onBindViewHolder, which casts it back and
 * hands it the element. Every step reads the same contents list, so the list and the
 * RecyclerView's idea of its size and positions must change together.
 */
package com.nortatra.uwanjaniE.adapters.stock

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.adapters.sales.holders.HolderStockSalesReturn
import com.nortatra.uwanjaniE.adapters.sales.models.StockSalesReturnItem
import com.nortatra.uwanjaniE.adapters.stock.holders.HolderStockActionItem
import com.nortatra.uwanjaniE.adapters.stock.holders.HolderStockConfirmReturn
import com.nortatra.uwanjaniE.adapters.stock.holders.HolderStockConfirmStock
import com.nortatra.uwanjaniE.adapters.stock.holders.HolderStockEditItem
import com.nortatra.uwanjaniE.adapters.stock.holders.HolderStockHistoryItem
import com.nortatra.uwanjaniE.adapters.stock.holders.HolderStockIssueItem
import com.nortatra.uwanjaniE.adapters.stock.holders.HolderStockItem
import com.nortatra.uwanjaniE.adapters.stock.holders.HolderStockReturnItem
import com.nortatra.uwanjaniE.adapters.stock.holders.HolderStockSalesConfirmReturn
import com.nortatra.uwanjaniE.adapters.stock.holders.HolderStockTransferConfirmItem
import com.nortatra.uwanjaniE.adapters.stock.holders.HolderStockTransferItem
import com.nortatra.uwanjaniE.adapters.stock.holders.HolderStockVariantItem
import com.nortatra.uwanjaniE.adapters.stock.holders.HolderStockViewItem
import com.nortatra.uwanjaniE.adapters.stock.holders.StockConfirmReturn
import com.nortatra.uwanjaniE.adapters.stock.holders.StockSalesConfirmReturn
import com.nortatra.uwanjaniE.adapters.stock.models.StockActionItem
import com.nortatra.uwanjaniE.adapters.stock.models.StockConfirmItem
import com.nortatra.uwanjaniE.adapters.stock.models.StockConfirmTransferItem
import com.nortatra.uwanjaniE.adapters.stock.models.StockEditItem
import com.nortatra.uwanjaniE.adapters.stock.models.StockHistoryItem
import com.nortatra.uwanjaniE.adapters.stock.models.StockIssueItem
import com.nortatra.uwanjaniE.adapters.stock.models.StockItem
import com.nortatra.uwanjaniE.adapters.stock.models.StockReturnItem
import com.nortatra.uwanjaniE.adapters.stock.models.StockTransferItem
import com.nortatra.uwanjaniE.adapters.stock.models.StockVariantItem
import com.nortatra.uwanjaniE.adapters.stock.models.StockViewItem
import com.nortatra.uwanjaniE.modules.warehouse.adapters.orders.HolderStockOrderItem
import com.nortatra.uwanjaniE.modules.warehouse.adapters.stock.HolderStockIssueConfirmItem
import com.nortatra.uwanjaniE.structures.ProductStockIssue

import java.util.ArrayList

/**
 * Open, so subclasses can extend it; the constructor argument becomes contents as the same list
 * object, with no copy made.
 */
open class StockListAdapter(
    content: ArrayList<Any>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Shared by getItemCount, getItemViewType and every bind helper. Positions from RecyclerView
     * index straight into this list, so removing an element without a matching notify call can
     * make contents[position] throw IndexOutOfBoundsException.
     */
    var contents: ArrayList<Any> = content
        /**
         * Renames the generated setter to assignContents on the JVM, so Java callers see it as
         * separate from setContents(List) below; Kotlin code still assigns contents with plain
         * property syntax.
         */
        @JvmName("assignContents") set

    /** Keeps the caller's list itself when it is an ArrayList, as assigning contents does. */
    @Suppress("UNCHECKED_CAST")
    fun setContents(list: List<Any>) {
        // A mutableListOf result is a java.util.ArrayList, so it is kept as the same instance and
        // later edits by the caller show through. A listOf result is another List class, so it is
        // copied and later edits to it are not seen. This method calls no notify method itself.
        contents = list as? ArrayList<Any> ?: ArrayList(list)
    }

    /**
     * View-type codes that getItemViewType returns and that onCreateViewHolder and
     * onBindViewHolder switch on. All are distinct and none is 0, the value the base adapter
     * returns for an unmatched element.
     */
    companion object {
        const val ITEM_STOCK = 101
        const val ITEM_VIEW_STOCK = 102
        const val ITEM_EDIT_STOCK = 103
        const val ITEM_HISTORY_STOCK = 104
        const val ITEM_CONFIRM_STOCK = 105
        const val ITEM_ORDER_STOCK = 106
        const val ITEM_ISSUE_STOCK = 107
        const val ITEM_RETURN_STOCK = 108
        const val STOCK_ISSUE_CONFIRM = 109
        const val ITEM_CONFIRM_RETURN_STOCK = 110
        const val ITEM_VARIANT_STOCK = 111
        const val ITEM_TRANSFER_STOCK = 112
        const val ITEM_CONFIRM_TRANSFER_STOCK = 113
        const val ITEM_SALES_STOCK_RETURN = 114
        const val ITEM_CONFIRM_SALES_RETURN_STOCK = 115
        const val ITEM_ACTION_STOCK = 116
    }

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Stays null when viewType matches no branch, for example the 0 that getItemViewType falls
        // back to.
        var holder: RecyclerView.ViewHolder? = null
        when (viewType) {
            // Each branch inflates one layout and wraps it in the holder class that
            // onBindViewHolder later casts to for the same code.
            ITEM_STOCK -> {
                // attachToRoot is false because RecyclerView adds the row itself; parent is still
                // passed so the layout's params are resolved against it.
                val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_stock_item, parent, false)
                holder = HolderStockItem(parent.context, layoutView)
            }
            ITEM_VIEW_STOCK -> {
                val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_stock_view_item, parent, false)
                holder = HolderStockViewItem(parent.context, layoutView)
            }
            ITEM_EDIT_STOCK -> {
                val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_stock_edit_item, parent, false)
                holder = HolderStockEditItem(parent.context, layoutView)
            }
            ITEM_HISTORY_STOCK -> {
                val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_stock_history_item, parent, false)
                holder = HolderStockHistoryItem(parent.context, layoutView)
            }
            ITEM_CONFIRM_STOCK -> {
                val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_stock_summary_item, parent, false)
                holder = HolderStockConfirmStock(parent.context, layoutView)
            }
            ITEM_ISSUE_STOCK -> {
                val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_stock_issue_item, parent, false)
                holder = HolderStockIssueItem(parent.context, layoutView)
            }
            ITEM_ORDER_STOCK -> {
                val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_stock_order_item, parent, false)
                holder = HolderStockOrderItem(parent.context, layoutView)
            }
            ITEM_RETURN_STOCK -> {
                val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_stock_return_item, parent, false)
                holder = HolderStockReturnItem(parent.context, layoutView)
            }
            STOCK_ISSUE_CONFIRM -> {
                val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_stock_issue_confirm_item, parent, false)
                // This holder and HolderStockActionItem take only the view, not the context.
                holder = HolderStockIssueConfirmItem(layoutView)
            }
            ITEM_CONFIRM_RETURN_STOCK -> {
                val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_stock_confirm_return, parent, false)
                holder = HolderStockConfirmReturn(parent.context, layoutView)
            }
            ITEM_VARIANT_STOCK -> {
                val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_stock_variant_item, parent, false)
                holder = HolderStockVariantItem(parent.context, layoutView)
            }
            ITEM_TRANSFER_STOCK -> {
                val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_stock_transfer_item, parent, false)
                holder = HolderStockTransferItem(parent.context, layoutView)
            }
            ITEM_CONFIRM_TRANSFER_STOCK -> {
                // Inflates the same layout as the plain transfer row; only the holder class
                // differs.
                val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_stock_transfer_item, parent, false)
                holder = HolderStockTransferConfirmItem(parent.context, layoutView)
            }
            ITEM_SALES_STOCK_RETURN -> {
                val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_stock_sales_return_item, parent, false)
                holder = HolderStockSalesReturn(parent.context, layoutView)
            }
            ITEM_CONFIRM_SALES_RETURN_STOCK -> {
                val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_stock_sales_confirm_return, parent, false)
                holder = HolderStockSalesConfirmReturn(parent.context, layoutView)
            }
            ITEM_ACTION_STOCK -> {
                val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_stock_item_action, parent, false)
                holder = HolderStockActionItem(layoutView)
            }
        }

        // Throws NullPointerException for an unmatched viewType, so every element in contents must
        // belong to a class that getItemViewType maps to a code with a branch above.
        return holder!!
    }

    override
    fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // itemViewType is the code the holder was created with, so each cast below matches the
        // holder that onCreateViewHolder built for that code.
        when (holder.itemViewType) {
            ITEM_STOCK ->  {
                bindStockItem(holder as HolderStockItem,position)
            }
            ITEM_VIEW_STOCK ->  {
                bindStockViewItem(holder as HolderStockViewItem,position)
            }
            ITEM_EDIT_STOCK ->  {
                bindStockEditItem(holder as HolderStockEditItem,position)
            }
            ITEM_HISTORY_STOCK ->  {
                bindStockHistoryItem(holder as HolderStockHistoryItem,position)
            }
            ITEM_CONFIRM_STOCK ->  {
                bindStockConfirmItem(holder as HolderStockConfirmStock,position)
            }
            ITEM_ISSUE_STOCK ->  {
                bindStockIssueItem(holder as HolderStockIssueItem,position)
            }
            ITEM_RETURN_STOCK ->  {
                bindStockReturn(holder as HolderStockReturnItem,position)
            }
            STOCK_ISSUE_CONFIRM ->  {
                bindStockConfirmIssue(holder as HolderStockIssueConfirmItem,position)
            }
            ITEM_CONFIRM_RETURN_STOCK -> {
                bindStockConfirmReturn(holder as HolderStockConfirmReturn,position)
            }
            ITEM_VARIANT_STOCK -> {
                bindStockVariant(holder as HolderStockVariantItem,position)
            }
            ITEM_TRANSFER_STOCK -> {
                bindStockTransfer(holder as HolderStockTransferItem,position)
            }
            ITEM_CONFIRM_TRANSFER_STOCK -> {
                bindConfirmStockTransfer(holder as HolderStockTransferConfirmItem,position)
            }
            ITEM_SALES_STOCK_RETURN -> {
                bindSalesStockReturn(holder as HolderStockSalesReturn,position)
            }
            ITEM_CONFIRM_SALES_RETURN_STOCK -> {
                bindSalesStockConfirmReturn(holder as HolderStockSalesConfirmReturn,position)
            }
            ITEM_ACTION_STOCK -> {
                bindStockActionItem(holder as HolderStockActionItem,position)
            }
        }
    }

    /**
     * Each bind helper reads contents at position again and casts it to the model for its row
     * type. The cast holds while the element there is still the one getItemViewType classified. If
     * the list changed in between without a notify call, a ClassCastException can follow.
     */
    private fun bindStockActionItem(holder: HolderStockActionItem, position: Int) {
        val item = contents[position]
        val stockItem = item as StockActionItem
        holder.bind(stockItem)
    }

    private fun bindStockItem(holder: HolderStockItem,position: Int) {
        val item = contents[position]
        val stockItem = item as StockItem
        holder.loadStockItem(stockItem)
    }

    private fun bindStockViewItem(holder: HolderStockViewItem,position: Int) {
        val item = contents[position]
        val stockItem = item as StockItem
        holder.loadStockItem(stockItem)
    }

    private fun bindStockEditItem(holder: HolderStockEditItem,position: Int) {
        val item = contents[position]
        val stockItem = item as StockEditItem
        holder.loadStockItem(stockItem)
    }

    private fun bindStockHistoryItem(holder: HolderStockHistoryItem,position: Int) {
        val item = contents[position]
        val historyItem = item as StockHistoryItem
        holder.loadStockItem(historyItem)
    }
    private fun bindStockConfirmItem(holder: HolderStockConfirmStock,position: Int) {
        val item = contents[position]
        val stockItem = item as StockConfirmItem
        holder.loadStockItem(stockItem)
    }

    private fun bindStockIssueItem(holder: HolderStockIssueItem,position: Int) {
        val item = contents[position]
        val issueItem = item as StockIssueItem
        holder.loadStockItem(issueItem)
    }

    /**
     * Unlike the others, this row is fed a ProductStockIssue structure through the holder's
     * bindItem method.
     */
    private fun bindStockConfirmIssue(holder: HolderStockIssueConfirmItem,position: Int) {
        val item = contents[position]
        val confirmIssue = item as ProductStockIssue
        holder.bindItem(confirmIssue)
    }

    private fun bindStockReturn(holder: HolderStockReturnItem,position: Int) {
        val item = contents[position]
        val stockReturn = item as StockReturnItem
        holder.loadItem(stockReturn)
    }

    private fun bindStockConfirmReturn(holder: HolderStockConfirmReturn,position: Int) {
        val item = contents[position]
        val stockReturn = item as StockConfirmReturn
        holder.loadItem(stockReturn)
    }

    private fun bindStockVariant(holder: HolderStockVariantItem,position: Int) {
        val item = contents[position]
        val stockVariant = item as StockVariantItem
        holder.loadItem(stockVariant)
    }

    private fun bindStockTransfer(holder: HolderStockTransferItem,position: Int) {
        val item = contents[position]
        val transferItem = item as StockTransferItem
        holder.loadStockItem(transferItem)
    }

    private fun bindConfirmStockTransfer(holder: HolderStockTransferConfirmItem,position: Int) {
        val item = contents[position]
        val transferItem = item as StockConfirmTransferItem
        holder.loadStockItem(transferItem)
    }

    private fun bindSalesStockReturn(holder: HolderStockSalesReturn,position: Int) {
        val item = contents[position]
        val salesReturnItem = item as StockSalesReturnItem
        holder.loadItem(salesReturnItem)
    }

    private fun bindSalesStockConfirmReturn(holder: HolderStockSalesConfirmReturn,position: Int) {
        val item = contents[position]
        val confirmItem = item as StockSalesConfirmReturn
        holder.loadItem(confirmItem)
    }

    override
    fun getItemCount(): Int {
        // RecyclerView uses this to bound positions; an empty contents list gives 0 and so no
        // rows.
        return contents.size
    }

    override
    fun getItemViewType(position: Int): Int {
        // The when takes the first class that matches, so order matters: an element that is an
        // instance of two listed classes gets the code of the one tested first. For example, an
        // element of a class that is both a StockConfirmTransferItem and a StockTransferItem would
        // get 113, never 112.
        val item = contents[position]
        return when {
            item is StockSalesConfirmReturn -> {
                ITEM_CONFIRM_SALES_RETURN_STOCK
            }
            item is StockSalesReturnItem -> {
                ITEM_SALES_STOCK_RETURN
            }
            item is StockConfirmTransferItem -> {
                ITEM_CONFIRM_TRANSFER_STOCK
            }
            item is StockTransferItem -> {
                ITEM_TRANSFER_STOCK
            }
            item is StockVariantItem -> {
                ITEM_VARIANT_STOCK
            }
            item is StockConfirmReturn -> {
                ITEM_CONFIRM_RETURN_STOCK
            }
            item is StockReturnItem -> {
                ITEM_RETURN_STOCK
            }
            item is StockIssueItem -> {
                ITEM_ISSUE_STOCK
            }
            item is StockConfirmItem -> {
                ITEM_CONFIRM_STOCK
            }
            item is StockHistoryItem -> {
                ITEM_HISTORY_STOCK
            }
            item is StockEditItem -> {
                ITEM_EDIT_STOCK
            }
            item is StockViewItem -> {
                ITEM_VIEW_STOCK
            }
            item is StockItem -> {
                ITEM_STOCK
            }
            // ProductStockIssue and StockActionItem are tested last, so they get their codes only
            // when none of the stock model checks above matched.
            item is ProductStockIssue -> {
                STOCK_ISSUE_CONFIRM
            }
            item is StockActionItem -> {
                ITEM_ACTION_STOCK
            }
            else -> {
                // The base adapter returns 0 here, and onCreateViewHolder has no branch for 0, so
                // an element of any other class ends in the exception at holder!!.
                super.getItemViewType(position)
            }
        }
    }
}
