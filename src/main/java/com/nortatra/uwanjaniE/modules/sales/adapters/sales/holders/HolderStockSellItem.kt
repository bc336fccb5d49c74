/*
 * Binds one editable sale line: the product and unit labels, a quantity field, the unit and total
 * prices, a sale type spinner and a remove button. Edits to the quantity or the sale type are
 * written straight into the StockSellItem. Its totalPrice is then read back to refresh the total
 * label, and the item's onSellItemEditListener is told of the change. Two local counters, reset on
 * every bind, let the first callbacks of the field and the spinner pass without touching the item.
 * The remove button acts only when the item has an edit listener.
 */
package com.nortatra.uwanjaniE.modules.sales.adapters.sales.holders

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner

import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.dorbevan.controls.SabianCondensedEditText
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.extensions.toPricePlainString
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.spinner.SpinnerItem
import com.nortatra.uwanjani.adapters.spinner.SpinnerItemsAdapter
import com.nortatra.uwanjani.controls.extensions.setTextChangeListener
import com.nortatra.uwanjaniE.adapters.stock.holders.HolderStockItem
import com.nortatra.uwanjaniE.adapters.stock.models.StockItem
import com.nortatra.uwanjaniE.modules.sales.adapters.sales.models.StockSellItem

class HolderStockSellItem(c:Context,v: View): HolderStockItem(c, v){

    /**
     * Runs once per holder rather than once per bind, and tints the delete icon with the theme
     * colour.
     */
    init {
        val v_removeImage = VectorDrawableCompat
            .create(mContext.resources,R.drawable.vc_delete,null)

        itemView.findViewById<ImageView>(R.id.img_EntStockItemSellRemove)
            ?.apply {
                setImageDrawable(v_removeImage)
                setColorFilter(ContextCompat.getColor(mContext,R.color.uwanjani_theme_color))
            }
    }

    /**
     * Expects a StockSellItem, and any other StockItem makes the cast fail.
     */
    override fun loadStockItem(stockItem: StockItem){
        val item = stockItem as StockSellItem

        val sell = item.sell

        val unitSku = sell?.sku

        val product = sell?.product


        // Both counters are local to this bind, so each rebind of a recycled holder starts them at
        // zero for the new listeners it creates.
        var lastStockTypeSelect = 0

        var lastEditItem = 0

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemTitle)
            ?.setText(product?.category?.name)

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSubTitle)
            ?.setText(product?.description ?: product?.name)

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSKUTitle)
            ?.setText(unitSku?.name)

        itemView.findViewById<SabianCondensedEditText>(R.id.edt_EntStockItemSellQuantity)?.apply {
            setTextChangeListener { text ->
                // The first change comes from filling in the initial quantity and is ignored
                if (lastEditItem > 0) {
                    // Text that does not parse as an Int, including an empty field, counts as
                    // quantity 0, so clearing the field sets the quantity to 0 and recomputes the
                    // total from it.
                    val qty = text.toIntOrNull() ?: 0
                    item.quantity = qty
                    val totalPrice = item.totalPrice
                    itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSellQuantityTotalSubTitle)
                        ?.setText("${totalPrice?.toPricePlainString(unitSku?.currency)}")

                    // Called after the item and the total label are updated, so the listener sees
                    // the new quantity.
                    item.onSellItemEditListener?.onQuantityChange(item.quantity, item)
                }
                lastEditItem++
            }
            // Runs after the listener is attached, which makes this the first change that
            // lastEditItem skips.
            setText(item.quantity.toString())
        }

        // Prices shown at bind time pass the currency into toPricePlainString, while the spinner
        // handler below writes the currency as a separate prefix instead.
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSellQuantitySumSubTitle)
            ?.setText("${sell?.unitPrice?.toPricePlainString(unitSku?.currency)}")

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSellQuantityTotalSubTitle)
            ?.setText("${item.totalPrice?.toPricePlainString(unitSku?.currency)}")


        val saleTypeItems = ArrayList<SpinnerItem>()

        // A null saleTypes leaves the spinner empty, and each entry's ID is narrowed to Int to
        // serve as the spinner item id.
        item.saleTypes?.let { saleTypes->
            saleTypes.forEach { type->
                saleTypeItems.add(SpinnerItem(type.ID.toInt(), type.name, type))
            }
        }

        val saleTypesAdapter = SpinnerItemsAdapter(mContext, saleTypeItems)

        val saleTypeSelect = itemView.findViewById<Spinner>(R.id.spn_EntStockItemSellStockType)?.apply {
            // The listener of this holder's previous row is dropped first, so preselecting this
            // row's type is not written to that row.
            onItemSelectedListener = null
            adapter = saleTypesAdapter
            sell?.saleType?.let { saleType->
                val typeItem = SpinnerItem(saleType.ID.toInt(), saleType.name, saleType)
                // The match between this freshly built SpinnerItem and the adapter's entries
                // depends on how SpinnerItemsAdapter compares items.
                val typeItemPosition = saleTypesAdapter.getPosition(typeItem)
                setSelection(typeItemPosition)
            }
        }

        // Attached after the adapter and preselection are set, so the spinner's initial selection
        // callback reaches this listener, and the counter drops that callback.
        saleTypeSelect?.onItemSelectedListener = object:AdapterView.OnItemSelectedListener{
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                // The first callback comes from preselecting the sell's type and is ignored
                if (lastStockTypeSelect++ == 0) return

                // The position indexes saleTypes directly, which is valid because the spinner
                // items were built from that list in the same order.
                val stockType = item.saleTypes?.get(position)

                // totalPrice is read only after this assignment, so it is computed with the chosen
                // type already set.
                item.saleType = stockType

                item.saleType?.let { saleType ->

                    val totalPrice = item.totalPrice

                    itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSellQuantityTotalSubTitle)
                        ?.setText("${unitSku?.currency} ${totalPrice?.toPricePlainString()}")

                    itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSellQuantitySumSubTitle)
                        ?.setText("${unitSku?.currency} ${sell?.unitPrice?.toPricePlainString()}")

                    // The listener is told only when a non-null type was chosen.
                    item.onSellItemEditListener?.onSellTypeChange(saleType,item)
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }

        }

        // The click handler is cleared when there is no edit listener, so a recycled holder does
        // not keep the remove action of a row it showed before.
        itemView.findViewById<LinearLayout>(R.id.ll_EntStockItemSellRemoveContainer)?.apply {
            item.onSellItemEditListener?.let { editListener->
                setOnClickListener {
                    editListener.onItemRemove(item)
                }
            } ?: setOnClickListener(null)
        }

    }
}
