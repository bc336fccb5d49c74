/*
 * Binds one StockReturnItem into a row: category, description and SKU labels, an editable
 * total-returns field, and one child view per return type. Edits never change the item here. The
 * total field and each ReturnType report through the item's onReturnItemsEditListener along with
 * the item. Each loadItem builds fresh ReturnType objects and fresh listener state, so rebinding a
 * recycled row replaces what the previous item left.
 */
package com.nortatra.uwanjaniE.adapters.stock.holders

import android.content.Context
import android.text.InputFilter
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.edittext.SabianMinMaxInputFilter
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.adapters.stock.models.StockReturnItem
import com.nortatra.uwanjaniE.models.returns.ReturnType

open class HolderStockReturnItem(c: Context, v: View) : RecyclerView.ViewHolder(v) {

    protected var context : Context = c
    open fun loadItem(item: StockReturnItem) {
        val ps = item.productStockReturn
        val p = ps?.product
        val sk = ps?.sku
        // Falls back to the product name when the description is empty according to
        // SabianUtilities.IsStringEmpty.
        val description : CharSequence? = if(!SabianUtilities.IsStringEmpty(p?.description)) p?.description else p?.name
        // Counts text changes for this bind only, because each loadItem captures its own counter
        // in the new listener.
        var lastEdit =0
        val returnTypes = ArrayList<ReturnType>()
        itemView.apply {
            findViewById<SabianCondensedText>(R.id.sct_EntStockItemTitle)
                    .setText(p?.category?.name ?: "")

            findViewById<SabianCondensedText>(R.id.sct_EntStockItemSubTitle)
                    .setText("$description")
            findViewById<SabianCondensedText>(R.id.sct_EntStockItemSkuTitle)
                    .setText("${sk?.name}")

            findViewById<LinearLayout>(R.id.ll_EntHolderStockReturnTotal)
                    .apply {
                        // The total block is only made visible here, when the item has no return
                        // types; otherwise its visibility is left as it was.
                        if(item.getReturnTypes().isEmpty()){
                            visibility = View.VISIBLE
                        }
                    }


            findViewById<SabianButtonText>(R.id.sbt_EntHolderStockReturnTotal).apply {
                // The filter gets 0 and the product's current stock as limits, or
                // Integer.MAX_VALUE when no current stock is known.
                editText.filters = arrayOf<InputFilter>(SabianMinMaxInputFilter(0, item.productStockReturn?.currentStock?:Integer.MAX_VALUE))

                // The first change comes from the initial setText below and is not reported
                setOnTextChangeListener {
                    if (lastEdit > 0) {
                        // Input that is not a whole number is reported as 0.
                        item.onReturnItemsEditListener?.onTotalReturnsEdit(it.toIntOrNull() ?: 0, item)
                    }
                    lastEdit++
                }

                setText(item.totalReturns.toString())

            }

            findViewById<LinearLayout>(R.id.ll_EntStockReturnItemContainer).removeAllViews()
            for (t in item.getReturnTypes()) {
                val lastReturns = t
                val returnType = ReturnType(context, t).apply {
                    productStock = item.productStockReturn
                }
                with(item) {
                    // lastReturns keeps this loop's return-type value for the callback, and inside
                    // with(item) this refers to the item; the action argument is not passed on.
                    returnType.onAmountChanged = { count, action ->
                        onReturnItemsEditListener?.onSingleReturnTypeEdit(count, lastReturns,this)
                    }
                }

                returnTypes.add(returnType)
            }
            findViewById<LinearLayout>(R.id.ll_EntStockReturnItemContainer).apply {
                removeAllViews()
                for(r in returnTypes){
                    addView(r.view)
                }
            }

        }
    }
}
