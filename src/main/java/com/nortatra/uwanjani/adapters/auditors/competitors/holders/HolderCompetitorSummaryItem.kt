/*
 * Shows one competitor summary row with its category, product and SKU names, an editable price and
 * a selection checkbox, and reports user edits back to the item. A check change writes isSelected
 * into the item before calling the item's listener. A price edit stores the parsed price before
 * calling onPriceEdit. A later rebind of a recycled holder therefore shows what the user entered.
 */
package com.nortatra.uwanjani.adapters.auditors.competitors.holders

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.gc.materialdesign.views.CheckBox
import com.dorbevan.controls.SabianCondensedEditText
import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.auditors.competitors.models.ItemCompetitorSummary
import com.nortatra.uwanjani.controls.extensions.setTextChangeListener

class HolderCompetitorSummaryItem(c: Context, v: View) : RecyclerView.ViewHolder(v){
    // Selection update posted by the latest bind, cancelled when the holder is bound again.
    private var pendingSelect: Runnable? = null

    fun loadItem(eItem: ItemCompetitorSummary){
        val cComp = eItem.competitor
        // The item's competitor must be non-null; the !! throws NullPointerException otherwise.
        val prod = cComp!!.product
        val sku = cComp.sku
        val cat = cComp.category
        val isSel: Boolean = eItem.isSelected
        var pr = eItem.price
        // Counts text changes for this bind only; because it is a new local on every loadItem
        // call, each rebind starts again at zero.
        var lPriceEdit = 0
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemTitle).text = cat.name
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSubTitle).text = prod.name
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSkuTitle).text = sku.name

        val pEdit = itemView.findViewById<SabianCondensedEditText>(R.id.scet_EntStockItemAuditCompetitorPrice)
        pEdit.setText(pr.toString())

        val cb = itemView.findViewById<CheckBox>(R.id.cb_EntStockItemMultiSelect)
        cb.setSelectedColor(R.color.uwanjani_theme_color)
        // The runnable captures isSel at this bind, so a stale one left from an earlier bind of a
        // recycled holder would tick the box with another item's value.
        val select = Runnable { cb.setChecked(isSel) }
        cb.removeCallbacks(pendingSelect)
        pendingSelect = select
        cb.post(select)

        val cListener = eItem.onCompetitorActionListener
        if (cListener != null){
            cb.setOnCheckListener { _, checked ->
                eItem.isSelected = checked
                cListener.onSelect(checked, eItem)
            }
        } else {
            // Clears any listener left from an earlier item so a recycled row does not report into
            // that item.
            cb.setOnCheckListener(null)
        }

        // The first change comes from setting the initial price below and is not reported
        pEdit.setTextChangeListener {
            if (lPriceEdit > 0){
                // Empty or unparseable text is stored as 0.0: "12.5" gives 12.5, while "" or "abc"
                // gives 0.0.
                eItem.price = it.toDoubleOrNull() ?: 0.0

                eItem.onCompetitorActionListener?.let {
                    // The listener receives the price already stored on the item.
                    eItem.onCompetitorActionListener?.onPriceEdit(eItem.price, eItem)
                }
            }
            lPriceEdit ++
        }
        pEdit.setText(pr.toString())
    }
}
