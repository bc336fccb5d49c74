package com.nortatra.uwanjaniE.modules.warehouse.adapters.stock

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.dorbevan.controls.SabianCondensedEditText
import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.controls.extensions.setTextChangeListener
import com.nortatra.uwanjaniE.adapters.stock.holders.HolderStockItem

class HolderStockReceiveItem(c: Context,v: View) : HolderStockItem(c, v) {

    /**
     * Tints the edit icon white; the icon is optional, so nothing happens when the layout lacks
     * it.
     */
    init {
        // creating vector drawable
        val vectorDrawable = VectorDrawableCompat.create(this.mContext.resources, R.drawable.vc_mode_edit, null)
        // adding the drawable
        itemView.findViewById<ImageView>(R.id.img_EntStockItemConfirmEditTextButtonIcon)?.let {
            it.setImageDrawable(vectorDrawable)
            it.setColorFilter(ContextCompat.getColor(mContext,R.color.uwanjani_white_color))
        }
    }

    /**
     * Fills the row from the item's product stock, showing empty text or 0 where values are null.
     */
    fun loadStockItem(eItem: StockReceiveItem){
        // product
        val product = eItem.productStock?.product
        // sku
        val sku = eItem.productStock?.sku
        // counts text changes so the first one is ignored
        var textChanges = 0;

        // title
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemTitle).text = product?.category?.name ?: ""
        // subtitle
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSubTitle).text = (product?.description ?: product?.name).toString()
        // sku title
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSkuTitle).text = sku?.name.toString()
        // batch number
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemBatchNumber).text= (eItem.productStock?.batchNumber ?:"")
        // expiry date
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemExpiryDate).text= (eItem.productStock?.expiryDate ?: "")
        // Issuing items
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemIssuingItems).text= (eItem.productStock?.currentStock ?: 0).toString()
        // receiving items
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemReceivingItems).text= (eItem.productStock?.receivingItems ?: 0).toString()
        // Batch number
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemBatchNumber).text= (eItem.productStock?.batchNumber ?: "")
        // item view editor
        val edt_receivingItems = itemView.findViewById<SabianCondensedEditText>(R.id.edt_EntStockItemConfirmEditText)

        // a row without an edit listener must not keep reporting to the previous item
        if (eItem.onListItemEditListener == null) edt_receivingItems.setTextChangeListener { }
        // edit listener
        eItem.onListItemEditListener?.let { onListItemEditListener ->
            // listener
            edt_receivingItems.setTextChangeListener {
                // we ignore the first item
                if(textChanges > 0){
                    // Empty or non-numeric text is reported as 0 rather than skipped.
                    onListItemEditListener.onConfirmStockEdit(it.toIntOrNull() ?: 0, eItem)
                }
                // increment the count
                textChanges++
            }
        }
        // The listener is attached before this setText, and textChanges skips the first change, so
        // writing the stored count into the field is not reported as an edit. The field is
        // always filled.
        edt_receivingItems.setText((eItem.productStock?.confirmedStock ?: 0).toString())
    }
}
