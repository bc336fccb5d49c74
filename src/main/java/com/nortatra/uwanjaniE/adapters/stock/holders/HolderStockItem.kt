/*
 * Binds one StockItem into a reused RecyclerView row: title and subtitle labels from its product
 * stock, an optional edit-field title, a selection checkbox and a numeric issuing-stock field. The
 * checkbox and the edit field write back into the item. Ticking calls setIsChecked and then the
 * item's onItemChecked callback, and typing calls setIssuingStock. Subclasses override
 * loadStockItem and can call it first to get this shared binding.
 */
package com.nortatra.uwanjaniE.adapters.stock.holders

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.gc.materialdesign.views.CheckBox
import com.dorbevan.controls.SabianCondensedEditText
import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.adapters.stock.models.StockItem

open class HolderStockItem(c: Context, v: View) : RecyclerView.ViewHolder(v) {
    protected var mContext: Context = c
    /**
     * Loaded from the app assets once per holder, not once per bind, and applied to the checkbox
     * at the end of each bind.
     */
    protected var robotoTypeFace = Typeface.createFromAsset(c.assets, "fonts/Roboto-Regular.ttf")
    open fun loadStockItem(item: StockItem) {
        val productStock = item.productStock
        val product = productStock?.product
        val sku = productStock?.sku
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemTitle).text = product?.category?.name ?: ""
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSubTitle).text = "${product?.name} ${sku?.name}"

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemEditTextTitle)
                ?.apply {
                    // A null edit-text title keeps whatever text the label already has.
                    text = item.ediTextTitle ?: text
                }

        itemView.findViewById<CheckBox>(R.id.cb_EntStockItemSelect)
                ?.apply {
                    // isSelectable and isChecked must be non-null, because the !! throws on null.
                    visibility = if (item.isSelectable!!) View.VISIBLE else View.GONE
                    setChecked(item.isChecked!!)
                    item.onItemChecked?.let { act ->
                        setOnCheckListener { _, ck ->
                            item.setIsChecked(ck)
                            act(item)
                        }
                    }
                }

        itemView.findViewById<SabianCondensedEditText>(R.id.edt_EntStockItemEditText).apply {
            // The watcher of the item this row showed before goes first, so neither setText nor
            // later edits write into that item.
            clearTextChangedListeners()
            item.issuingStock?.let {
                setText(it.toString())
            }
            // Added after setText so the initial value does not trigger a write-back into the
            // item.
            addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Text that is not a whole number, including an empty field, stores 0: "12"
                    // stores 12, while "" or "1.5" stores 0.
                    item.setIssuingStock(s.toString().toIntOrNull() ?: 0)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun afterTextChanged(s: Editable?) {

                }

            })
        }

        itemView.findViewById<CheckBox>(R.id.cb_EntStockItemSelect)
                .apply {
                    item.checkBoxTitle?.apply {
                        setText(this)
                    }
                    setTypeFace(robotoTypeFace)
                }
    }
}
