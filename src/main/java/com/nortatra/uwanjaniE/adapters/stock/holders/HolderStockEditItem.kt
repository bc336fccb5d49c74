/*
 * Binds an editable stock line. The issuing quantity, batch number and expiry date fields write
 * back into the StockEditItem, and the remove and multi-select controls call the item's own
 * lambdas. Each edit goes to onStockListIssueItemEditListener when one is set, and otherwise to
 * onItemEdited, never to both. Because holders are recycled, every bind replaces or clears the
 * listeners and the pending check update left by the previous item before attaching new ones.
 */
package com.nortatra.uwanjaniE.adapters.stock.holders

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjaniE.adapters.stock.models.StockEditItem
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.util.Calendar
import org.joda.time.DateTime
import org.joda.time.LocalDate

open class HolderStockEditItem(c: Context, v: View): HolderStockItem(c, v) {

    // Selection update posted by the latest bind, cancelled when the holder is bound again.
    private var pendingSelect: Runnable? = null

    /**
     * Icons are loaded and tinted with the theme color once per holder. The safe calls let layouts
     * that lack the remove or edit view use this holder.
     */
    init {

        val editVectorDrawable = VectorDrawableCompat.create(mContext.resources, R.drawable.vc_mode_edit, null)

        val removeVectorDrawable = VectorDrawableCompat.create(mContext.resources, R.drawable.vc_delete, null)

        itemView.findViewById<ImageView>(R.id.img_EntStockItemRemove)?.also {

            it.setImageDrawable(removeVectorDrawable)

            it.setColorFilter(ContextCompat.getColor(mContext, R.color.uwanjani_theme_color))

        }

        itemView.findViewById<ImageView>(R.id.img_EntStockItemEdit)?.also {

            it.setImageDrawable(editVectorDrawable)

            it.setColorFilter(ContextCompat.getColor(mContext, R.color.uwanjani_theme_color))

        }

    }

    open fun loadStockItem(eItem: StockEditItem) {

        val item = eItem.productStock

        val product = item?.product

        val sku = item?.sku

        // eItem.isChecked must be non-null by the time the posted check update runs, because it is
        // unwrapped there with !!.
        val isAlreadyChecked = eItem.isChecked

        val issuingStock = eItem.issuingStock ?: 0

        val packageUnits = eItem.productStock?.packageUnits

        // fill top text views
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemTitle).text = product?.category?.name ?: ""
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSubTitle).text = product?.description ?: product?.name.toString()
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSkuTitle).text = sku?.name ?: ""

        // event behaviour; the first text change comes from setting the initial value and is skipped
        itemView.findViewById<SabianButtonText>(R.id.sbt_EntStockItemEditQuantity).apply {

            // The counter lives in this bind's closure, so each rebind installs a listener whose
            // count starts again at zero.
            var numCount = 0

            onTextChangeListener = {

                if (numCount > 0) {

                    // Text that is not a whole number, including empty text, is stored as 0. For
                    // example, "12" stores 12 and "1.5" stores 0.
                    eItem.issuingStock = it.toIntOrNull() ?: 0

                    eItem.onStockListIssueItemEditListener?.onListIssuingItemsEdit(eItem.issuingStock ?: 0, eItem)

                    // The general onItemEdited callback is only a fallback for items that have no
                    // list listener.
                    if (eItem.onStockListIssueItemEditListener == null) eItem.onItemEdited?.invoke(eItem)

                    SabianUtilities.WriteLog("Editing issuing items bro")

                }

                numCount++

            }

            text = issuingStock.toString()

        }

        itemView.findViewById<SabianButtonText>(R.id.sbt_EntStockItemEditBatchNumber).apply {

            var numCount = 0

            onTextChangeListener = {

                if (numCount > 0) {

                    eItem.batchNumber = it

                    eItem.onStockListIssueItemEditListener?.onListBatchNumberEdit(eItem.batchNumber ?: "", eItem)

                    if (eItem.onStockListIssueItemEditListener == null) eItem.onItemEdited?.invoke(eItem)

                }

                numCount++

            }

            text = eItem.batchNumber

        }

        // expiry date picker
        itemView.findViewById<SabianButtonText>(R.id.sbt_EntStockItemEditExpiry).also { editText ->

            editText.setOnClickListener {

                // mCalendar starts at local midnight today, and the chosen year, month and day
                // replace only its date fields.
                val mCalendar = Calendar.getInstance().apply { time = LocalDate.now().toDate() }

                val currentDate = Calendar.getInstance()

                val mDateSetListener = DatePickerDialog()

                mDateSetListener.initialize(

                        DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->

                            mCalendar.set(Calendar.YEAR, year)

                            // monthOfYear goes straight into Calendar.MONTH, matching how the
                            // picker was initialised from Calendar.MONTH, so both use the same
                            // zero-based numbering.
                            mCalendar.set(Calendar.MONTH, monthOfYear)

                            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                            // The stored expiry is the Joda LocalDate string in year-month-day
                            // form, and this is the value that onListExpiryDateEdit receives.
                            editText.text = LocalDate.fromDateFields(mCalendar.time).toString()

                            eItem.expiryDate = editText.text

                            eItem.onStockListIssueItemEditListener?.onListExpiryDateEdit(eItem.expiryDate ?: "", eItem)

                            if (eItem.onStockListIssueItemEditListener == null) eItem.onItemEdited?.invoke(eItem)

                        },

                        currentDate.get(Calendar.YEAR),

                        currentDate.get(Calendar.MONTH),

                        currentDate.get(Calendar.DAY_OF_MONTH)

                )

                // The cast needs the view's context to be a SabianActivity; any other context
                // throws ClassCastException when the field is tapped.
                val activity = editText.context as SabianActivity

                mDateSetListener.show(

                        activity.supportFragmentManager,

                        DateTime.now().toString()

                )

            }

            editText.text = eItem.expiryDate

        }

        // the behaviour for removing the active selection
        itemView.findViewById<LinearLayout>(R.id.ll_EntStockItemRemoveContainer).setOnClickListener(null)
        // With no onItemRemove, the listener cleared just above leaves the remove button inert
        // instead of calling a previous item's lambda.
        eItem.onItemRemove?.also { itemRemove ->

            itemView.findViewById<LinearLayout>(R.id.ll_EntStockItemRemoveContainer).setOnClickListener {

                itemRemove(eItem)

            }

        }

        // check box behaviour
        itemView.findViewById<CheckBox>(R.id.cb_EntStockItemMultiSelect).also { checkBox ->

            val select = Runnable {

                checkBox.isChecked = isAlreadyChecked!!

            }
            // Cancelling the earlier post stops a stale check state from a previous item landing
            // on this recycled row.
            checkBox.removeCallbacks(pendingSelect)
            pendingSelect = select
            // Posting defers the check until after this bind returns. It therefore runs after the
            // listener below is attached, and it reaches that listener whenever it changes the
            // box's state.
            checkBox.post(select)

            // Clearing first means an item without onItemSelected gets no selection callback.
            checkBox.setOnCheckedChangeListener(null)

            eItem.onItemSelected?.also { itemSelected ->

                checkBox.setOnCheckedChangeListener { _, checked ->

                    eItem.setIsMultiSelected(checked)

                    // isMultiSelected and isChecked are updated first so the callback sees the new state.
                    itemSelected(eItem, checked)

                }

            }

        }

    }

}
