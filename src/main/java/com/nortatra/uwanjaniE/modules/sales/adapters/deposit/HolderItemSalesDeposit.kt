/*
 * Binds one ItemSalesDeposit to a RecyclerView row that shows a deposit's warehouse, cash figures,
 * variance explanation, attachment link and creation date. The init block only tints the cancel
 * icon and sets its drawable. loadItem does the rest on each bind: it reads the SalesDeposit from
 * item.deposit and routes edits, removal and attachment taps back through the item's listener and
 * action fields. item.isForView switches the row between a read-only layout and an editable one.
 */
package com.nortatra.uwanjaniE.modules.sales.adapters.deposit

import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.helpers.EnterpriseHelper
import com.nortatra.uwanjaniE.modules.sales.helpers.SalesHelper

class HolderItemSalesDeposit (c: Context, v: View) : RecyclerView.ViewHolder(v) {

    private lateinit var item: ItemSalesDeposit

    init {
        itemView.findViewById<ImageView>(R.id.img_SalesDepositCancelImage).setColorFilter(ContextCompat.getColor(c, R.color.uwanjani_theme_color));
        itemView.findViewById<ImageView>(R.id.img_SalesDepositCancelImage).setImageDrawable(VectorDrawableCompat.create(c.resources, R.drawable.vc_close_24dp, null)!!)
    }

    /**
     * Stores the item on the holder, while each click handler below captures the item passed to
     * this call.
     */
    fun loadItem(item: ItemSalesDeposit) {
        this.item = item
        val deposit = item.deposit

        // The warehouse heading comes from EnterpriseHelper's global terms instead of a fixed
        // string.
        val whse = EnterpriseHelper.getGlobalTermFor("Warehouse")
        itemView.findViewById<SabianCondensedText>(R.id.sct_SalesDepositWarehouseTitle).text = whse
        itemView.findViewById<SabianCondensedText>(R.id.sct_SalesDepositWarehouse).text = deposit.wareHouse?.name.orEmpty()
        // Each amount prints as SalesHelper's currency, a space, and the value's default string
        // form.
        itemView.findViewById<SabianCondensedText>(R.id.sct_SalesDepositCashReceived).text = "${SalesHelper.getCurrency(itemView.context)} ${deposit.totalReceived}"
        itemView.findViewById<SabianCondensedText>(R.id.sct_SalesDepositCashDeposit).text = "${SalesHelper.getCurrency(itemView.context)} ${deposit.totalDeposited}"
        itemView.findViewById<SabianCondensedText>(R.id.sct_SalesDepositVariance).text = "${SalesHelper.getCurrency(itemView.context)} ${deposit.variance}"
        itemView.findViewById<SabianCondensedText>(R.id.sct_SalesDepositCashExpenses).text = "${SalesHelper.getCurrency(itemView.context)} ${deposit.expenses}"
        // Tapping does nothing when onImageSelectAction is null. Otherwise the action receives the
        // item and the tapped view.
        itemView.findViewById<SabianCondensedText>(R.id.sct_SalesDepositAttachment).setOnClickListener {
            item.onImageSelectAction?.invoke(item, it)
        }

        val sctDepositVarianceExplainView = itemView.findViewById<SabianCondensedText>(R.id.sct_SalesDepositVarianceExplainView)
        sctDepositVarianceExplainView.text = deposit.varianceExplanation
        // View mode shows the explanation as plain text. Edit mode hides that text and shows the
        // enabled button, so only one of the two is visible at a time.
        sctDepositVarianceExplainView.visibility = if (item.isForView) View.VISIBLE else View.GONE
        val sbtDepositVarianceExplain = itemView.findViewById<SabianButtonText>(R.id.sbt_SalesDepositVarianceExplain)
        sbtDepositVarianceExplain.visibility = if (item.isForView) View.GONE else View.VISIBLE
        sbtDepositVarianceExplain.isEnabled = !item.isForView
        // Each text change is forwarded with the new string and the item, so the owner can keep
        // the explanation.
        sbtDepositVarianceExplain.setOnTextChangeListener {
            item.onSalesDepositEditListener?.onVarianceDescriptionEdit(it, item)
        }
        sbtDepositVarianceExplain.setText(deposit.varianceExplanation)

        // Removal is offered only in edit mode, and the request goes to the item's listener.
        itemView.findViewById<ImageView>(R.id.img_SalesDepositCancelImage).visibility = if (item.isForView) View.GONE else View.VISIBLE
        itemView.findViewById<ImageView>(R.id.img_SalesDepositCancelImage).setOnClickListener {
            item.onSalesDepositEditListener?.onItemRemove(item)
        }
        // A null creation date gives an empty label.
        itemView.findViewById<SabianCondensedText>(R.id.sct_SalesDepositDate).text = deposit.dateTimeCreated?.toString("EE dd MMM yyyy h:mm a") ?: ""
    }
}
