/*
 * Binds one editable stock-issue row to a StockIssueItem. Labels and quantity fields are filled
 * from the item, and two spinners offer sale types and an issuing type. The checkbox, the remove
 * container and the edit fields write back into the item and report through its callbacks. The
 * constructor tints the row icons once per holder. loadStockItem runs on every bind and clears or
 * replaces callbacks left by the previous row before setting new values. Per-bind counters let
 * each listener ignore its first callback, and changeIssuingType shows or hides the quantity
 * fields for the chosen type.
 */
package com.nortatra.uwanjaniE.adapters.stock.holders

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
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.spinner.SpinnerItem
import com.nortatra.uwanjani.adapters.spinner.SpinnerItemsAdapter
import com.nortatra.uwanjani.controls.extensions.setTextChangeListener
import com.nortatra.uwanjaniE.adapters.stock.models.StockIssueItem

public class HolderStockIssueItem(c: Context, v: View) : HolderStockEditItem(c, v) {

    // Selection update posted by the latest bind, cancelled when the holder is bound again.
    private var pendingSelect: Runnable? = null

    /**
     * Runs once per holder, not per bind. Each icon lookup is null-checked, so a layout without
     * one of the three icons just skips that tint. One edit drawable is created and shared by both
     * edit icons.
     */
    init {
        val mode_edit_drawable = VectorDrawableCompat.create(mContext.resources, R.drawable.vc_mode_edit, null)
        var editTextIcon = itemView.findViewById<ImageView>(R.id.img_EntStockItemEditTextButtonIcon)

        editTextIcon?.let {

            editTextIcon.setImageDrawable(mode_edit_drawable)

            // The edit-text button icon is tinted white, while the remove and edit icons use the
            // theme colour.
            editTextIcon.setColorFilter(
                    ContextCompat.getColor(
                            mContext,
                            R.color.uwanjani_white_color
                    )
            )

        }

        val delete_drawable = VectorDrawableCompat.create(mContext.resources, R.drawable.vc_delete, null)
        var removeItemIcon = itemView.findViewById<ImageView>(R.id.img_EntStockItemRemove)

        removeItemIcon?.let {

            removeItemIcon.setImageDrawable(delete_drawable)

            removeItemIcon.setColorFilter(
                    ContextCompat.getColor(
                            mContext,
                            R.color.uwanjani_theme_color
                    )
            )

        }

        var editItemIcon = itemView.findViewById<ImageView>(R.id.img_EntStockItemEdit)

        editItemIcon?.let {

            editItemIcon.setImageDrawable(mode_edit_drawable)

            editItemIcon.setColorFilter(
                    ContextCompat.getColor(
                            mContext,
                            R.color.uwanjani_theme_color
                    )
            )

        }

    }

    /**
     * Each quantity edit writes the parsed number into eItem and then refills the receiving-items
     * field from getIssuingReceivingItems. That way the field always reflects the latest values
     * stored on the item rather than the raw text.
     */
    public fun loadStockItem(eItem: StockIssueItem) {

        val stockItem = eItem.productStock
        val product = stockItem?.product
        val sku = stockItem?.sku
        val packagingName = sku?.packaging
        val isAlreadyChecked = eItem.isChecked

        val saleType = eItem.issuingStock?.toInt()

        // Counters skip the callbacks fired while the views are first filled in
        var lastSaleTypeSelect: Int = 0

        var lastUnitsEdit: Int = 0
        var lastItemsEdit: Int = 0

        var lastIssueTypeEdit = 0

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemTitle)
                .setText(product?.category?.name ?: "")

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSubTitle)
                .setText("${product?.description ?: product?.name}")

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSkuTitle)
                .setText("${sku?.name}")

        itemView.findViewById<SabianCondensedEditText>(R.id.scet_EntStockItemReceivingItems)
                .setText("${eItem.getIssuingReceivingItems()}")

        val issuingUnitsEdit = itemView.findViewById<SabianCondensedEditText>(R.id.scet_EntStockItemIssuingUnits)
        // Attached before the initial setText. With lastUnitsEdit still 0, that programmatic fill
        // only bumps the counter and writes nothing back.
        issuingUnitsEdit.setTextChangeListener {
            it?.let {

                if(lastUnitsEdit > 0) {

                    // Empty or non-numeric text becomes 0. For example, typing "12" stores 12, and
                    // clearing the field stores 0.
                    eItem.issuingUnits = it.toIntOrNull() ?: 0

                    // The receiving total depends on the issuing quantities, so it is recomputed
                    // before the listener is told about the edit.
                    itemView.findViewById<SabianCondensedEditText>(R.id.scet_EntStockItemReceivingItems)
                            .setText("${eItem.getIssuingReceivingItems()}")
                    eItem.onListIssueItemEditListener?.onListIssuingUnitsEdit(eItem.issuingUnits, eItem)
                }

                lastUnitsEdit++

            }
        }

        // If this setText fires the listener, lastUnitsEdit goes from 0 to 1 without touching
        // eItem.
        issuingUnitsEdit.setText("${eItem.issuingUnits}")

        // The listener replaces the previous row's before the text is set, and the counter skips
        // that setText.
        val issuingItemsEdit = itemView.findViewById<SabianCondensedEditText>(R.id.scet_EntStockItemIssuingItems)
        issuingItemsEdit.setTextChangeListener {
            it?.let {

                if(lastItemsEdit > 0) {

                    // Same parsing rule as units: text that is not an integer is stored as 0.
                    eItem.issuingItems = it.toIntOrNull() ?: 0

                    itemView.findViewById<SabianCondensedEditText>(R.id.scet_EntStockItemReceivingItems)
                            .setText("${eItem.getIssuingReceivingItems()}")
                    eItem.onListIssueItemEditListener?.onListIssuingItemsEdit(eItem.issuingItems, eItem)
                }

                lastItemsEdit++

            }
        }

        issuingItemsEdit.setText("${eItem.issuingItems}")


        itemView.findViewById<SabianCondensedEditText>(R.id.scet_EntStockItemBarcode)
                .setText(sku?.barcode)

        // Spinner entries are built in the same order as eItem.saleTypes, so a spinner position is
        // also an index into that list, which onItemSelected relies on.
        val spItemList = ArrayList<SpinnerItem>()

        eItem.saleTypes?.let {

            for (saleType in it) {
                spItemList.add(SpinnerItem(saleType.ID.toInt(), saleType.name, saleType))
            }

        }

        val spAdapter = SpinnerItemsAdapter(mContext, spItemList)

        val spStockType = itemView.findViewById<Spinner>(R.id.spn_EntStockItemStockType)
        // The previous row's listeners are dropped before this row's selections are set.
        spStockType.onItemSelectedListener = null
        spStockType.adapter = spAdapter

        eItem.getStockIssue()?.let {

            it.saleType?.let {

                // The position is looked up with a newly built SpinnerItem, so a match depends on
                // how SpinnerItemsAdapter compares items.
                spStockType.setSelection(
                        spAdapter.getPosition(
                                SpinnerItem(
                                        it.ID.toInt(),
                                        it.name,
                                        it
                                )
                        )
                )

            }

        }

        // Set after setSelection, so the first callback a Spinner delivers for its current
        // selection is absorbed by lastSaleTypeSelect.
        spStockType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                if(lastSaleTypeSelect > 0) {

                    // The position indexes eItem.saleTypes directly. getSaleType()!! below throws
                    // if setSaleType leaves the sale type null.
                    eItem.setSaleType(eItem.saleTypes?.get(position))

                    eItem.onListIssueItemEditListener?.onListSaleTypeChange(eItem.getSaleType()!!, eItem)

                }

                lastSaleTypeSelect++

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }

        val cbSelectItem = itemView.findViewById<com.gc.materialdesign.views.CheckBox>(R.id.cb_EntStockItemMultiSelect)

        cbSelectItem.setSelectedColor(ContextCompat.getColor(mContext, R.color.uwanjani_theme_color))

        // Check state is applied after the view has been laid out
        val select = Runnable { cbSelectItem.isChecked = (isAlreadyChecked!!) }
        // Without this removal, a check state posted for an earlier row could land on this
        // recycled checkbox after the new one.
        cbSelectItem.removeCallbacks(pendingSelect)
        pendingSelect = select
        cbSelectItem.post(select)

        val selectItem = eItem.onItemSelected

        // Cleared first so that a row whose item has no onItemSelected does not keep the previous
        // row's callback.
        cbSelectItem.setOnCheckListener(null)
        selectItem?.let {

            cbSelectItem.setOnCheckListener { view, isChecked ->
                eItem.setIsMultiSelected(isChecked)
                it.invoke(eItem, isChecked)
            }

        }

        val removeItem = eItem.onItemRemove

        // Cleared for the same reason as the check listener: a row without onItemRemove must not
        // remove a previous row's item.
        itemView.findViewById<LinearLayout>(R.id.ll_EntStockItemRemoveContainer).setOnClickListener(null)
        removeItem?.let {

            itemView.findViewById<LinearLayout>(R.id.ll_EntStockItemRemoveContainer)
                    .setOnClickListener {
                        removeItem.invoke(eItem)
                    }

        }

        val spItemIssuingTypeList = ArrayList<SpinnerItem>()

        // Both entries keep the fixed values "Units" and "Items", which changeIssuingType matches,
        // and their ids come from those strings' hash codes. Only the second label changes: with
        // packaging "Crate" it reads "Crate" but its value is still "Items".
        spItemIssuingTypeList.add(SpinnerItem("Units".hashCode(), "Units", "Units"))
        spItemIssuingTypeList.add(SpinnerItem("Items".hashCode(), if(SabianUtilities.IsStringEmpty(packagingName)) "Items" else packagingName, "Items"))

        val spItIsseuingAdapter = SpinnerItemsAdapter(mContext, spItemIssuingTypeList)

        val spItemIssuingType = itemView.findViewById<Spinner>(R.id.spn_EntStockItemIssuingType)
        spItemIssuingType.onItemSelectedListener = null
        spItemIssuingType.adapter = spItIsseuingAdapter

        eItem.getStockIssue()?.let {
            it.issuingType?.let {

                spItemIssuingType.setSelection(
                        spItIsseuingAdapter.getPosition(
                                SpinnerItem(
                                        it.hashCode(),
                                        it,
                                        it
                                )
                        )
                )

            }
        }

        spItemIssuingType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                if(lastIssueTypeEdit > 0) {

                    // The value, not the label, is stored. The views are switched before the
                    // listener is told about the new type.
                    eItem.issuingType = spItemIssuingTypeList[position].value as String
                    changeIssuingType(eItem)

                    eItem.onListIssueItemEditListener?.onListIssuingTypeEdit(eItem.issuingType!!, eItem)

                }

                lastIssueTypeEdit++

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }

        // Applied on every bind because a recycled row keeps the visibility and enabled state set
        // for its previous item.
        changeIssuingType(eItem)

    }

    /**
     * "Units" shows both quantity containers and disables the receiving-items field, since that
     * field is computed from them. "Items" hides the containers and lets the receiving items be
     * typed directly. Any other value, including null, leaves the views unchanged.
     */
    public fun changeIssuingType(eItem: StockIssueItem) {

        when(eItem.issuingType) {

            "Units" -> {

                itemView.findViewById<LinearLayout>(R.id.scet_EntStockItemIssuingItemsContainer).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.scet_EntStockItemIssuingUnitsContainer).visibility = View.VISIBLE
                itemView.findViewById<SabianCondensedEditText>(R.id.scet_EntStockItemReceivingItems).isEnabled = false

            }

            "Items" -> {

                itemView.findViewById<LinearLayout>(R.id.scet_EntStockItemIssuingItemsContainer).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.scet_EntStockItemIssuingUnitsContainer).visibility = View.GONE
                itemView.findViewById<SabianCondensedEditText>(R.id.scet_EntStockItemReceivingItems).isEnabled = true

            }

        }

    }


}
