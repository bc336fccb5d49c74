/*
 * Binds one product audit summary into a RecyclerView row and sends the user's edits back through
 * the item's callbacks. The constructor tints and sets the three action icons once. loadItem then
 * fills the title, subtitle and price, and sets up the availability, display and pricing spinners,
 * the expiry date picker, the quantity field and the photo and competitor click handlers. Every
 * edit is reported to the item's onAuditEditListener together with the item itself. Each spinner
 * and the quantity field keep their own callback counter, so the first callback of each is not
 * reported.
 */
package com.nortatra.uwanjani.adapters.auditors.holders

import androidx.appcompat.app.AppCompatActivity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.auditors.models.ItemProductAuditSummary
import com.nortatra.uwanjani.adapters.spinner.SpinnerItem
import com.nortatra.uwanjani.adapters.spinner.SpinnerItemsAdapter
import com.nortatra.uwanjani.controls.extensions.setOnItemSelectedListener
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.util.Calendar

import org.joda.time.DateTime
import org.joda.time.LocalDate

/**
 * The context passed as c is later cast to AppCompatActivity to show the expiry date picker, so it
 * must be an activity of that type.
 */
class HolderAuditSummaryItem(c: Context, v: View) : RecyclerView.ViewHolder(v) {

    private val context: Context = c
    var item: ItemProductAuditSummary? = null

    init {
        // One camera drawable is shared by the before and after photo buttons, while the stock
        // drawable marks the competitor button. All three are tinted with the theme color.
        val cameraDrawable = VectorDrawableCompat.create(c.resources, R.drawable.vc_add_a_photo_24dp, null)
        val stockDrawable = VectorDrawableCompat.create(c.resources, R.drawable.vc_add_box_24dp, null)
        itemView.findViewById<ImageView>(R.id.img_EntStockItemAuditImageBefore).apply {
            setColorFilter(ContextCompat.getColor(c, R.color.uwanjani_theme_color))
            setImageDrawable(cameraDrawable)
        }
        itemView.findViewById<ImageView>(R.id.img_EntStockItemAuditImageAfter).apply {
            setColorFilter(ContextCompat.getColor(c, R.color.uwanjani_theme_color))
            setImageDrawable(cameraDrawable)
        }
        itemView.findViewById<ImageView>(R.id.img_EntStockItemAuditAddCompetitorImage).apply {
            setColorFilter(ContextCompat.getColor(c, R.color.uwanjani_theme_color))
            setImageDrawable(stockDrawable)
        }
    }

    fun loadItem(itemProductAudit: ItemProductAuditSummary) {

        // Stored first because every init helper and click handler below reads item with !!, so
        // they would throw if it were still null.
        item = itemProductAudit
        val summary = itemProductAudit.audit
        val product = summary.product
        val sku = summary.sku
        val category = product.category

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemTitle)
                .setText(category.name)

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSubTitle)
                .setText(product.name + " " + sku.name)

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemAuditPrice)
                .setText(sku.currency + " " + sku.price)

        initAvailabilities()
        initDisplays()
        initPricings()
        initExpiryEdit()
        initQuantityEdit()

        item?.onBeforeImageSelectAction?.let { callback ->
            itemView.findViewById<ImageView>(R.id.img_EntStockItemAuditImageBefore).apply {
                setOnClickListener {
                    // The callback receives the preview ImageView, not the clicked icon, so it can
                    // place the chosen photo in the preview.
                    callback.invoke(item!!,itemView.findViewById<ImageView>(R.id.img_EntStockItemAuditImageBeforeHolder))
                }
            }
        }

        summary.displayBeforeImage.let {
            // Shows the before bitmap currently stored on the audit, so a recycled row displays
            // this item's photo.
            itemView.findViewById<ImageView>(R.id.img_EntStockItemAuditImageBeforeHolder)
                    .setImageBitmap(it)
        }

        item?.onAfterImageSelectAction?.let { callback ->
            itemView.findViewById<ImageView>(R.id.img_EntStockItemAuditImageAfter).apply {
                setOnClickListener {
                    callback.invoke(item!!,itemView.findViewById<ImageView>(R.id.img_EntStockItemAuditImageAfterHolder))
                }
            }
        }

        summary.displayAfterImage.let {
            itemView.findViewById<ImageView>(R.id.img_EntStockItemAuditImageAfterHolder)
                    .setImageBitmap(it)
        }

        item?.onCompetitorsSelectAction?.let { callback ->
            itemView.findViewById<LinearLayout>(R.id.ll_EntStockItemAuditAddCompetitorContainer).apply {
                setOnClickListener {
                    // Inside apply, this is the competitor container LinearLayout, which is passed
                    // to the callback.
                    callback.invoke(item!!,this)
                }
            }
        }
    }

    private fun initAvailabilities() {
        val items = ArrayList<SpinnerItem>()
        // Spinner ids start at 1 because of the pre-increment, but selection works by list
        // position. For example, with availabilities ["Yes","No"] and available "No", indexOf
        // gives position 1 while that row's id is 2.
        val stringItems = item!!.audit.availabilities
        var index = 0

        stringItems.forEach { items.add(SpinnerItem(++index, it, it)) }

        val adapter = SpinnerItemsAdapter(context, items)
        var selectIndex =  when {
            // An empty stored value gives -1, and so does a value that is not in the list, because
            // indexOf returns -1.
            SabianUtilities.IsStringEmpty(item!!.audit.available) -> {
                -1
            } else -> { stringItems.indexOf(item!!.audit.available) }
        }

        itemView.findViewById<Spinner>(R.id.spn_EntStockItemAuditAvailable).apply {
            this.adapter = adapter
            setSelection(selectIndex)
            // The first callback comes from the initial selection and is not a user edit
            var lastAvailableEdit = 0
            setOnItemSelectedListener { i, _ ->
                if (lastAvailableEdit > 0) {
                    i?.let {
                        // The position i indexes items, which are in the same order as the
                        // adapter.
                        val availability = items[it].value as String
                        // Only the exact, case-sensitive value "No" hides the dependent sections.
                        hideOrShowAvailabilityViews(availability == "No")
                        item!!.onAuditEditListener?.onAvailableEdit(availability,item!!)
                    }
                }
                lastAvailableEdit++
            }
        }

        // Visibility is applied from the stored value at bind time, not from a spinner callback.
        // Both branches of hideOrShowAvailabilityViews set visibility, so a recycled row never
        // keeps the previous item's state.
        item!!.audit.available.let {
            hideOrShowAvailabilityViews(it == "No")
        }
    }

    internal fun hideOrShowAvailabilityViews(hide: Boolean) {
        // The before-image container is a RelativeLayout, so the list is typed to their common
        // supertype, View.
        arrayListOf(
                itemView.findViewById<LinearLayout>(R.id.ll_EntStockItemAuditDisplayContainer),
                itemView.findViewById<LinearLayout>(R.id.ll_EntStockItemAuditPriceContainer),
                itemView.findViewById<LinearLayout>(R.id.ll_EntStockItemAuditExpiryContainer),
                itemView.findViewById<LinearLayout>(R.id.ll_EntStockItemAuditQuantityContainer),
                itemView.findViewById<LinearLayout>(R.id.ll_EntStockItemAuditImageAfterContainer),
                itemView.findViewById<RelativeLayout>(R.id.ll_EntStockItemAuditImageBeforeContainer)
        ).apply {
            if (hide) {
                this.forEach { view -> view.visibility = View.GONE }
            } else {
                this.forEach { view -> view.visibility = View.VISIBLE }
            }
        }
    }

    private fun initDisplays() {
        val items = ArrayList<SpinnerItem>()
        val stringItems = item!!.audit.displays
        var index = 0

        stringItems.forEach { items.add(SpinnerItem(++index, it, it)) }

        val adapter = SpinnerItemsAdapter(context, items)
        var selectIndex =  when {
            SabianUtilities.IsStringEmpty(item!!.audit.display) -> {
                -1
            } else -> { stringItems.indexOf(item!!.audit.display) }
        }

        itemView.findViewById<Spinner>(R.id.spn_EntStockItemAuditDisplay).apply {
            this.adapter = adapter
            setSelection(selectIndex)
            var lastEdit = 0
            setOnItemSelectedListener { i, _ ->
                if (lastEdit > 0) {
                    i?.let {
                        val display = items[it].value as String
                        item!!.onAuditEditListener?.onDisplayEdit(display,item!!)
                    }
                }
                lastEdit++
            }
        }
    }

    private fun initPricings() {
        val items = ArrayList<SpinnerItem>()
        val stringItems = item!!.audit.getPricing()

        var index = 0
        stringItems.forEach { items.add(SpinnerItem(++index, it, it)) }

        var selectIndex =  when {
            SabianUtilities.IsStringEmpty(item!!.audit.pricing) -> {
                -1
            } else -> { stringItems.indexOf(item!!.audit.pricing) }
        }

        val adapter = SpinnerItemsAdapter(context, items)
        itemView.findViewById<Spinner>(R.id.spn_EntStockItemAuditPrice).apply {
            this.adapter = adapter
            // Unlike the other spinners, the selection is only changed when the stored pricing was
            // found in the list.
            if (selectIndex >= 0) setSelection(selectIndex)
            var lastEdit = 0
            setOnItemSelectedListener { i, _ ->
                if (lastEdit > 0) {
                    i?.let {
                        val pricing = items[it].value as String
                        item!!.onAuditEditListener?.onPricingEdit(pricing,item!!)
                    }
                }
                lastEdit++
            }
        }
    }

    private fun initExpiryEdit() {
        // Declared outside the click listener, so it keeps the last picked date across dialog
        // openings.
        var date = ""
        itemView.findViewById<SabianButtonText>(R.id.sbt_EntStockItemAuditExpiry).apply {
            setOnClickListener {

                val datePickerDialog = DatePickerDialog()

                // This Calendar starts at the current moment. It supplies the preselected day and
                // is also used as minDate below, so days before today cannot be picked.
                val now = Calendar.getInstance()
                datePickerDialog.initialize({ _, year, monthOfYear, dayOfMonth ->
                        now.set(Calendar.YEAR, year)
                        now.set(Calendar.MONTH, monthOfYear)
                        now.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                        // The picker's zero-based month matches Calendar.MONTH. LocalDate.toString
                        // gives the ISO year-month-day form, which is both shown on the button and
                        // reported.
                        date = LocalDate.fromDateFields(now.time).toString()
                        setText(date)
                        item?.onAuditEditListener?.onExpiryDateEdit(date,item!!)
                    },
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH))

                datePickerDialog.minDate = now
                datePickerDialog.accentColor = resources.getColor(R.color.uwanjani_theme_color)
                // A fresh timestamp is used as the fragment tag, so each dialog shown gets a
                // different tag.
                datePickerDialog.show((context as AppCompatActivity).supportFragmentManager,
                        DateTime.now().toString())
            }
            // Shows the stored expiry on the button. This happens when the row is bound, not when
            // it is clicked.
            text = item!!.audit.expiry
        }
    }

    private fun initQuantityEdit() {
        // The counter lives outside apply, so it is shared by all text changes. The first change,
        // expected from setting the stored quantity below, is not reported.
        var lastEdit = 0
        itemView.findViewById<SabianButtonText>(R.id.sbt_EntStockItemAuditQuantity).apply {
            setOnTextChangeListener {
                if (lastEdit > 0) {
                    // Empty or non-numeric text is reported as 0.
                    item?.onAuditEditListener?.onQuantityEdit(it.toIntOrNull()?:0,item!!)
                }
                lastEdit++
            }
            // Set after the listener is registered, so this initial text is the change that the
            // counter consumes.
            text = item!!.audit.quantity.toString()
        }
    }

}
