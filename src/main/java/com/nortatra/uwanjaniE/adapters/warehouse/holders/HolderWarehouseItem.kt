/*
 * Shows one warehouse or factory as a RecyclerView row. Each holder builds its vector icons once
 * from the context, and init tints the two icon views with the theme color. loadWarehouse starts
 * an asynchronous Picasso load of the rounded warehouse image. The load's callback shows either
 * the loaded image or the vector fallback. loadWarehouse then fills the text fields, picks the
 * status icon and attaches a click listener that reports the item and its position to the listener
 * the item carries. Holders are reused, so each bind resets the status icon and the click listener
 * before setting them.
 */
package com.nortatra.uwanjaniE.adapters.warehouse.holders

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.picasso.RoundedImageTransform
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.structures.Factory
import com.nortatra.uwanjaniE.structures.WareHouse

class HolderWarehouseItem
constructor(private var context: Context, view: View) : RecyclerView.ViewHolder(view) {

    // These drawable instances belong to this holder and are reused for every item it binds.
    private var vcWarehouse = VectorDrawableCompat.create(context.resources, R.drawable.vc_home_24dp, null)
    private var vcChecked = VectorDrawableCompat.create(context.resources, R.drawable.vc_check_circle_white_24dp, null)
    private var vcChevron = VectorDrawableCompat.create(context.resources, R.drawable.vc_chevron_right_24dp, null)
    private var vcFactory = VectorDrawableCompat.create(context.resources, R.drawable.vc_compare_arrows_24dp, null)
    private var vcCurrent = VectorDrawableCompat.create(context.resources, R.drawable.vc_access_time_24dp, null)

    // Corner radius and margin passed to RoundedImageTransform for the warehouse image.
    private val transformRadius = 10
    private val transformMargin = 5

    // Sets default icons and tint once; loadWarehouse later replaces the vector icon by item type
    // and the status icon by state.
    init {
        itemView.findViewById<ImageView>(R.id.img_ViewHolderWarehouseImageVector).setImageDrawable(vcWarehouse)
        itemView.findViewById<ImageView>(R.id.img_ViewHolderWarehouseChecked).setImageDrawable(vcChevron)
        itemView.findViewById<ImageView>(R.id.img_ViewHolderWarehouseImageVector).setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color))
        itemView.findViewById<ImageView>(R.id.img_ViewHolderWarehouseChecked).setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color))
    }

    // The position is captured in the click lambda, so a click reports the position given at bind
    // time, not the holder's current adapter position.
    @SuppressLint("SetTextI18n")
    fun loadWarehouse(warehouse: WareHouse, position: Int) {

        // Both outcomes hide the progress bar; success swaps the vector icon for the loaded image,
        // while an error keeps the vector icon as a fallback and hides the image view.
        val callback = object : Callback {
            override fun onSuccess() {
                itemView.findViewById<ProgressBar>(R.id.pb_ViewHolderWarehouseLoader).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.img_ViewHolderWarehouseImageVector).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.img_ViewHolderWarehouseImage).visibility = View.VISIBLE
            }

            override fun onError(e: Exception) {
                itemView.findViewById<ProgressBar>(R.id.pb_ViewHolderWarehouseLoader).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.img_ViewHolderWarehouseImageVector).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.img_ViewHolderWarehouseImage).visibility = View.GONE
            }

        }

        // fit waits until the target view has a size, so centerCrop scales to the measured view
        // before the rounded transform runs.
        Picasso.get().load(warehouse.image).centerCrop().fit()
                .transform(RoundedImageTransform(transformRadius, transformMargin))
                .into(itemView.findViewById(R.id.img_ViewHolderWarehouseImage), callback)

        itemView.findViewById<SabianCondensedText>(R.id.sct_ViewHolderWarehouseTitle).text = warehouse.name
        // A null user clears the phone text, and the contacts line shows "Contacts : null" because
        // Kotlin templates print null; a missing region shows "Unknown".
        itemView.findViewById<SabianCondensedText>(R.id.sct_ViewHolderWarehouseSubTitle).text = warehouse.user?.phone
        itemView.findViewById<SabianCondensedText>(R.id.sct_ViewHolderWarehouseSuperSubTitle).text = "Contacts : ${warehouse.user?.names}"
        itemView.findViewById<SabianCondensedText>(R.id.sct_ViewHolderWarehouseSuperTitle).text = "Region ${warehouse.region?.name ?: "Unknown"}"

        // Status icon precedence: chevron by default, the clock icon if current, and the check
        // icon if checked, so an item that is both current and checked shows the check.
        val img = itemView.findViewById<ImageView>(R.id.img_ViewHolderWarehouseChecked)
        img.setImageDrawable(vcChevron)
        if (warehouse.isCurrent) {
            img.setImageDrawable(vcCurrent)
        }
        if (warehouse.isChecked) {
            img.setImageDrawable(vcChecked)
        }

        img.setColorFilter(ContextCompat.getColor(img.context, R.color.uwanjani_theme_color))

        // The listener is cleared first so a recycled row never keeps the previous item's handler;
        // if the item has no listener of its kind, the row stays unclickable.
        itemView.findViewById<LinearLayout>(R.id.ll_ViewHolderWarehouse).setOnClickListener(null)
        // Factory items, which are also WareHouse instances, get the factory listener and the
        // compare-arrows icon; every other warehouse gets the warehouse listener and the home
        // icon.
        if (warehouse is Factory) {
            warehouse.onFactoryListSelectListener?.let { ws ->
                itemView.findViewById<LinearLayout>(R.id.ll_ViewHolderWarehouse).setOnClickListener {
                    ws.onFactorySelect(warehouse, position)
                }
            }
            itemView.findViewById<ImageView>(R.id.img_ViewHolderWarehouseImageVector).setImageDrawable(vcFactory)
        } else {
            warehouse.onWarehouseListSelectListener?.let { ws ->
                itemView.findViewById<LinearLayout>(R.id.ll_ViewHolderWarehouse).setOnClickListener {
                    ws.onWarehouseSelect(warehouse, position)
                }
            }
            itemView.findViewById<ImageView>(R.id.img_ViewHolderWarehouseImageVector).setImageDrawable(vcWarehouse)
        }
    }
}
