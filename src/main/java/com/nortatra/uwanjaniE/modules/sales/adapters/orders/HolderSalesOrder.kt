/*
 * Fills one row of an order list from a SaleOrderRecord: the order number, the submission date and
 * time, the count of product items, a view button and a paid or not-paid ribbon. The owner must
 * set onClick before calling loadOrder, because the button listener is attached only when onClick
 * is non-null at bind time.
 */
package com.nortatra.uwanjaniE.modules.sales.adapters.orders

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.gc.materialdesign.views.ButtonFlat
import com.mohan.ribbonview.RibbonView
import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.modules.sales.structures.orders.SaleOrderRecord

class HolderSalesOrder(c:Context, v:View):RecyclerView.ViewHolder(v){

    /**
     * Must be assigned before loadOrder, because an assignment made later does not reach a row
     * that is already bound.
     */
    var onClick:((SaleOrderRecord)->Unit)? = null

    fun loadOrder(order: SaleOrderRecord) {

        val dateCreated = order.dateCreated

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntHolderSalesOrderNumber)
            ?.setText("#${order.ID}")

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntHolderSalesOrderTime)
            ?.setText("Date Submitted : ${dateCreated?.toString("dd MMM yyyy")} at ${dateCreated?.toString("hh:mm:a")}")

        // A null orders list shows 0, because the elvis fallback replaces the missing size.
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntHolderSalesOrderQuantity)
            ?.setText("Product Items : ${order.orders?.size?.toString() ?:"0"}")

        onClick?.let { act ->
            itemView.findViewById<ButtonFlat>(R.id.bf_EntHolderSalesOrderView)
                ?.setOnClickListener {
                    act.invoke(order)
                }
        }

        itemView.findViewById<RibbonView>(R.id.rbv_EntHolderSalesOrderPaidRibbon)?.apply {

            // The ribbon's colour and label follow isPaid together: the success colour with Paid,
            // and the danger colour with Not Paid.
            if (order.isPaid()){
                setRibbonFillColor(ContextCompat.getColor(context,com.dorbevan.R.color.sabian_success_color))
                setText("Paid")
            }else{
                setRibbonFillColor(ContextCompat.getColor(context,com.dorbevan.R.color.sabian_danger_color))
                setText("Not Paid")
            }
        }
    }

}
