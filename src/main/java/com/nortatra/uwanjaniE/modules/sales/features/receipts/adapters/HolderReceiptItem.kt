/*
 * Fills one receipt row from an ItemReceipt: number, type, date, total and customer text, a status
 * badge, and View and Retry buttons that call the item's lambdas. bind sets every text, drawable,
 * listener and visibility it touches each time, so a recycled row keeps nothing from the receipt
 * it showed before.
 */
package com.nortatra.uwanjaniE.modules.sales.features.receipts.adapters

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dorbevan.controls.SabianBadger
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.extensions.toPricePlainString
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R

class HolderReceiptItem(view: View):RecyclerView.ViewHolder(view){

    fun bind(item: ItemReceipt) {

        val receipt = item.receipt

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntHolderReceiptItemTitle).text = "#${receipt.number}"
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntHolderReceiptItemTransactionType).text = "Type : ${receipt.transactionType}"
        // If dateCreated is null, the template prints the word null, giving "Date : null".
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntHolderReceiptItemDate).text = "Date : ${receipt.dateCreated?.toString("yyyy-MM-dd HH:mm")}"
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntHolderReceiptItemTotal).text = "Total : ${receipt.totalAfterTax.toPricePlainString()}"

        // customer
        val customerTitleText = receipt.customer?.let { "Customer : ${it.name}" }
                ?: "Customer ID : ${receipt.customerID}"
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntHolderReceiptItemSubject).text = customerTitleText

        // badge - have text, bgcolor , textcolor
        val badgeText = if(!SabianUtilities.IsStringEmpty(item.progressText)) item.progressText!! else item.status?.text ?: ""
        // These are color resource ids, turned into actual colors with ContextCompat.getColor when
        // the badge is built.
        val badgeBgColor = item.status?.bgColor ?: R.color.uwanjani_theme_color
        val badgeTextColor = item.status?.textColor ?: R.color.uwanjani_white_color
        // The badge is hidden whenever status is null, even if progressText is set.
        val badgeVisibility = if (item.status != null) View.VISIBLE else View.GONE

        // badge type 2 renders text
        val badge = SabianBadger.Builder()
                .type(2)
                .badgeColor(ContextCompat.getColor(itemView.context, badgeBgColor))
                .textColor(ContextCompat.getColor(itemView.context, badgeTextColor))
                .text1(badgeText)
                .build()
        itemView.findViewById<ImageView>(R.id.img_EntHolderReceiptItemStatusBadge).also {
            it.setImageDrawable(badge)
            it.visibility = badgeVisibility
        }

        //view action
        itemView.findViewById<LinearLayout>(R.id.btn_EntHolderReceiptItemView).setOnClickListener {
            // The listener is replaced on every bind, so a click always passes the receipt
            // currently bound to this row.
            item.onViewAction?.invoke(receipt)
        }

        //retry
        itemView.findViewById<LinearLayout>(R.id.btn_EntHolderReceiptItemRetry).also {
            it.setOnClickListener {
                item.onRetryAction?.invoke(receipt)
            }
            // showRetryAction defaults to true in ItemReceipt, so the Retry button shows unless a
            // caller turns it off.
            it.visibility = if(item.showRetryAction) View.VISIBLE else View.GONE
        }

        //action menus
        itemView.findViewById<LinearLayout>(R.id.ll_EntHolderReceiptItemActions).apply {
            // Only SUCCESS hides the actions container; FAILED, PENDING, LOADING, QUEUED and a
            // null status all keep it visible.
            visibility = if(item.status == ItemReceiptStatus.SUCCESS) View.GONE else View.VISIBLE
        }
    }
}
