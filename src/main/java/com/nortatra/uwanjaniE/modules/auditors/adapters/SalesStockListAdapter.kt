/*
 * Shows sales rows in a RecyclerView by adding three row kinds to those StockListAdapter already
 * handles: StockSellItem rows, ProductSell confirmation rows and PaymentTypeItem rows.
 * getItemViewType maps the runtime class of each entry in contents to a code. onCreateViewHolder
 * turns that code into an inflated layout and holder, and onBindViewHolder casts the holder and
 * the entry back and hands the entry to the holder's load or bind method. Entries of any other
 * class go to the base adapter at every step, so the three when blocks must cover the same classes
 * with the same codes.
 */
package com.nortatra.uwanjaniE.modules.auditors.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.adapters.stock.StockListAdapter
import com.nortatra.uwanjaniE.modules.sales.adapters.sales.holders.HolderStockSellItem
import com.nortatra.uwanjaniE.modules.sales.adapters.sales.models.StockSellItem
import com.nortatra.uwanjaniE.modules.sales.adapters.stock.HolderStockSaleConfirmItem
import com.nortatra.uwanjaniE.modules.warehouse.adapters.payments.HolderPaymentTypeItem
import com.nortatra.uwanjaniE.modules.warehouse.adapters.payments.PaymentTypeItem
import com.nortatra.uwanjaniE.structures.ProductSell

class SalesStockListAdapter(content: ArrayList<Any>) :
    StockListAdapter(content) {
    companion object {
        /**
         * These codes share the base adapter's view-type space, so a base code of 901, 902 or 903
         * would be routed to these holders instead.
         */
        const val ITEM_SELL_STOCK = 901
        const val STOCK_SALE_CONFIRM = 902
        const val ITEM_PAYMENT_TYPE = 903
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_SELL_STOCK -> {
                val userIdView = LayoutInflater.from(parent.context).inflate(
                    R.layout.ent_holder_sales_sell_item, parent, false
                )
                HolderStockSellItem(parent.context, userIdView)
            }
            STOCK_SALE_CONFIRM -> {
                val paymentView = LayoutInflater.from(parent.context).inflate(
                    R.layout.ent_holder_sales_confirm_item, parent, false
                )
                // Unlike the other two holders, the confirmation holder is built without a
                // Context.
                HolderStockSaleConfirmItem(paymentView)
            }
            ITEM_PAYMENT_TYPE -> {
                val paymentType = LayoutInflater.from(parent.context).inflate(
                    R.layout.ent_holder_payment_type_select, parent, false
                )
                HolderPaymentTypeItem(parent.context, paymentType)
            }
            else -> {
                super.onCreateViewHolder(parent, viewType)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            ITEM_SELL_STOCK -> {
                // Each cast is valid because a holder is only rebound to positions whose
                // getItemViewType matches the type it was created with.
                bindSellItem(holder as HolderStockSellItem, position)
            }
            STOCK_SALE_CONFIRM -> {
                bindSalesConfirmItem(holder as HolderStockSaleConfirmItem, position)
            }
            ITEM_PAYMENT_TYPE -> {
                bindPaymentTypeItem(holder as HolderPaymentTypeItem, position)
            }
            else -> {
                super.onBindViewHolder(holder, position)
            }
        }
    }

    private fun bindPaymentTypeItem(holder: HolderPaymentTypeItem, position: Int) {
        // getItemViewType returned ITEM_PAYMENT_TYPE only for PaymentTypeItem entries, so this
        // cast and the two below match their branches.
        val paymentTypeItem = contents[position] as PaymentTypeItem
        holder.loadItem(paymentTypeItem)
    }

    private fun bindSellItem(holder: HolderStockSellItem, position: Int) {
        val stockItem = contents[position] as StockSellItem
        holder.loadStockItem(stockItem)
    }

    private fun bindSalesConfirmItem(
        holder: HolderStockSaleConfirmItem,
        position: Int
    ) {
        val productSell = contents[position] as ProductSell
        holder.bindItem(productSell)
    }


    override fun getItemViewType(position: Int): Int {
        // Adding a new row kind needs a branch here, a layout in onCreateViewHolder and a cast in
        // onBindViewHolder, or the entry falls to the base adapter.
        return when (contents[position]) {
            is StockSellItem -> {
                ITEM_SELL_STOCK
            }
            is ProductSell -> {
                STOCK_SALE_CONFIRM
            }

            is PaymentTypeItem -> {
                ITEM_PAYMENT_TYPE
            }
            else -> {
                super.getItemViewType(position)
            }
        }
    }
}
