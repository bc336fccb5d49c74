/*
 * Extends the stock list adapter so that one list can mix sale rows, sale confirmation rows and
 * payment type rows. getItemViewType picks a code from the runtime class of each content entry,
 * and onCreateViewHolder inflates the matching layout and holder for that code. onBindViewHolder
 * then casts the holder and the entry back and hands the entry to the holder's load method. An
 * entry of any other class falls through to StockListAdapter in all three methods.
 */
package com.nortatra.uwanjaniE.modules.sales.adapters.sales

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

import java.util.ArrayList

class SalesStockListAdapter(content: ArrayList<Any>):StockListAdapter(content){

    /**
     * These view type codes are shared by getItemViewType, onCreateViewHolder and
     * onBindViewHolder, so they must stay distinct from any codes the base adapter returns, or its
     * rows would be routed here.
     */
    companion object{
        const val ITEM_SELL_STOCK = 901
        const val STOCK_SALE_CONFIRM = 902
        const val ITEM_PAYMENT_TYPE = 903
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            ITEM_SELL_STOCK->{
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.ent_holder_sales_sell_item,parent,false)
                HolderStockSellItem(parent.context, v)
            }
            STOCK_SALE_CONFIRM->{
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.ent_holder_sales_confirm_item,parent,false)
                HolderStockSaleConfirmItem(v)
            }
            ITEM_PAYMENT_TYPE->{
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.ent_holder_payment_type_select, parent, false)
                HolderPaymentTypeItem(parent.context, v)
            }
            else-> super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Dispatches on holder.itemViewType, which RecyclerView takes from getItemViewType, so each
     * cast below matches the holder that onCreateViewHolder built for the same code.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when(holder.itemViewType){
            ITEM_SELL_STOCK->{
                bindSellItem(holder as HolderStockSellItem,position)
            }
            STOCK_SALE_CONFIRM->{
                bindSalesConfirmItem(holder as HolderStockSaleConfirmItem,position)
            }
            ITEM_PAYMENT_TYPE->{
                holder as HolderPaymentTypeItem
                bindPaymentTypeItem(holder,position)
            }
            else-> super.onBindViewHolder(holder,position)
        }

    }

    private fun bindPaymentTypeItem(holder: HolderPaymentTypeItem, position: Int) {

        // contents is the base adapter's list, and the cast holds because getItemViewType gives
        // ITEM_PAYMENT_TYPE only to a PaymentTypeItem.
        val item = contents[position]

        holder.loadItem(item as PaymentTypeItem)
    }

    private fun bindSellItem(holder:HolderStockSellItem, position:Int){

        // The cast holds because only a StockSellItem entry is given ITEM_SELL_STOCK.
        val item = contents[position]

        holder.loadStockItem(item as StockSellItem)
    }

    private fun bindSalesConfirmItem(holder:HolderStockSaleConfirmItem, position:Int){

        // The cast holds because only a ProductSell entry is given STOCK_SALE_CONFIRM.
        val item = contents[position]

        holder.bindItem(item as ProductSell)
    }

    /**
     * The classes are tested in order, and the first match decides the code, so an entry matching
     * none of them keeps whatever code the base adapter assigns.
     */
    override fun getItemViewType(position: Int): Int {

        val item = contents[position]

        return when{
            item is StockSellItem -> ITEM_SELL_STOCK
            item is ProductSell -> STOCK_SALE_CONFIRM
            item is PaymentTypeItem -> ITEM_PAYMENT_TYPE
            else-> super.getItemViewType(position)
        }
    }
}
