/*
 * Binds one outlet row. The image is loaded through Picasso, and a callback switches between the
 * loaded picture and a tinted home icon. Text views get the outlet's name, contact person, phone
 * numbers, region and type. Vector drawables and most views are resolved once in init. Each
 * loadItem call then resets the icons, texts, button visibility and listeners, so a recycled
 * holder shows the new outlet. Clicks, long clicks and the contact and edit buttons are passed to
 * the outlet's own listener with the bound position, or cleared when it has none.
 */
package com.nortatra.uwanjani.adapters.outlets.holders

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.picasso.RoundedImageTransform
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.structures.SabianOutlet

class HolderOutletItem(c: Context, v: View) : RecyclerView.ViewHolder(v) {
    private var context: Context = c
    /**
     * Passed to RoundedImageTransform as its radius and margin arguments on every image load.
     */
    private val transformRadius = 10
    private val transformMargin = 5
    /**
     * VectorDrawableCompat.create can return null, so these are nullable; a null drawable just
     * leaves the ImageView empty.
     */
    private val vcHome: VectorDrawableCompat?
    private val vcChecked: VectorDrawableCompat?
    private val vcChevron: VectorDrawableCompat?
    private val txtTitle : TextView
    private val txtSubTitle : TextView
    private val txtSubSubTitle : TextView
    private val imgImage: ImageView
    private val imgVector: ImageView
    private val pbImageLoader: ProgressBar
    private val imgChecked: ImageView

    private val vgRegionContainer: ViewGroup
    private val txtRegionTitle: TextView

    init {
        vcHome = VectorDrawableCompat.create(c.resources, R.drawable.vc_home_24dp, null)
        vcChecked = VectorDrawableCompat.create(context.resources, R.drawable.vc_check_circle_white_24dp, null)
        vcChevron = VectorDrawableCompat.create(context.resources, R.drawable.vc_chevron_right_24dp, null)

        txtTitle = itemView.findViewById(R.id.sct_EntHolderSalesCustomerTitle)
        txtSubTitle = itemView.findViewById(R.id.sct_EntHolderSalesCustomerSubTitle)
        txtSubSubTitle = itemView.findViewById(R.id.sct_EntHolderSalesCustomerSubSubTitle)
        imgImage = itemView.findViewById(R.id.img_EntHolderSalesCustomerImage)
        imgVector = itemView.findViewById(R.id.img_EntHolderSalesCustomerImageVector)
        pbImageLoader = itemView.findViewById(R.id.pb_EntHolderSalesCustomerImageLoader)
        imgChecked = itemView.findViewById(R.id.img_EntHolderSalesCustomerChecked)

        vgRegionContainer = itemView.findViewById(R.id.ll_EntHolderSalesCustomerLocationContainer)
        txtRegionTitle = itemView.findViewById(R.id.sct_EntHolderSalesCustomerLocation)

        imgVector.setImageDrawable(vcHome)
        // The chevron and light-dark tint show only until the first loadItem, which always
        // replaces both the checked icon and its tint.
        imgChecked.setImageDrawable(vcChevron)
        imgVector.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color))
        imgChecked.setColorFilter(ContextCompat.getColor(context, R.color.outlet_light_dark))
    }

    /**
     * allowEdit and allowContact only set the visibility of the edit and contact buttons; their
     * click listeners depend on the outlet's listener alone. Example: two entries in contactList
     * give "Phone Numbers : " plus contactsAsString, while zero or one give "Phone Number : ".
     */
    fun loadItem(outlet: SabianOutlet, position: Int, allowEdit: Boolean, allowContact: Boolean) {
// *************** Config Customer Image
        val callback = object : Callback {
            // Runs once Picasso has put the picture in imgImage; it hides the loader and the
            // fallback icon.
            override fun onSuccess() {
                pbImageLoader.visibility = View.GONE
                imgVector.visibility = View.GONE
                imgImage.visibility = View.VISIBLE
            }

            // On a failed load the home icon stays and imgImage is taken out of layout.
            override fun onError(e: Exception) {
                pbImageLoader.visibility = View.GONE
                imgVector.visibility = View.VISIBLE
                imgImage.visibility = View.GONE
            }
        }

        // A failed earlier load may have left imgImage GONE, so it is shown again and fit() can
        // get a size for this load.
        imgImage.visibility = View.VISIBLE
        // The home icon shows until a load succeeds, since a load with no image or URI never
        // calls back.
        imgVector.visibility = View.VISIBLE
        // The if expression yields the request, so centerCrop, fit and the transform apply to
        // whichever source is chosen: a local outlet uses imageUri when it is set and image
        // otherwise, and a remote outlet always uses image.
        if (outlet.isLocal) {
            if (outlet.imageUri != null) {
                Picasso.get().load(outlet.imageUri)
            } else {
                Picasso.get().load(outlet.image)
            }
        } else {
            Picasso.get().load(outlet.image)
        }.centerCrop()
            .fit()
            .transform(RoundedImageTransform(
                transformRadius,
                transformMargin))
            .into(imgImage, callback)

// ***************** Config Customer Title
        txtTitle.text = outlet.name

// *****************  Config Contact Person
        txtSubTitle.text = "Contact Person : ${outlet.contactPerson}"


// *****************  Config Phone Number
        txtSubSubTitle.text = (if(outlet.contactList.size > 1) {
            "Phone Numbers"
        } else {
            "Phone Number"
        }) + " : ${outlet.contactsAsString}"

// *****************  Config Sales Customer Location
        txtRegionTitle.text = "Region : ${(outlet.region?.name ?: "Unknown")}"

// *****************  Config Sales Customer Type
        val outType = outlet.outletType
        // A null outletType prints Unknown, the same fallback used for the region.
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntHolderSalesCustomerType).text = "Type : ${(outType?.name ?: "Unknown")}"

// *****************  Config Checked State
        imgChecked.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color))
        // Checked rows show vcChecked in the theme color, and unchecked rows show no icon at all.
        if(outlet.isChecked()) {
            imgChecked.setImageDrawable(vcChecked)
        } else {
            imgChecked.setImageDrawable(null)
        }

// ***************** Config Sales Customer Actions
        itemView.findViewById<LinearLayout>(R.id.btn_EntHolderSalesCustomerContact).visibility = if(allowContact) View.VISIBLE else View.GONE
        itemView.findViewById<LinearLayout>(R.id.btn_EntHolderSalesCustomerEdit).visibility = if(allowEdit) View.VISIBLE else View.GONE

        // Copied to a local val so the smart cast to non-null holds inside the lambdas.
        val onOutletSelectedListener = outlet.onOutletSelectedListener
        if (onOutletSelectedListener != null) {
            itemView.findViewById<RelativeLayout>(R.id.rll_EntHolderSalesCustomerContainer).setOnClickListener {
                onOutletSelectedListener.onOutletSelect(outlet, position)
            }
            itemView.findViewById<RelativeLayout>(R.id.rll_EntHolderSalesCustomerContainer).setOnLongClickListener {
                onOutletSelectedListener.onOutletLongSelect(outlet, position)
                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                return@setOnLongClickListener true
            }
            itemView.findViewById<LinearLayout>(R.id.btn_EntHolderSalesCustomerContact).setOnClickListener {
                onOutletSelectedListener.onOutletContactClick(outlet, position)
            }
            itemView.findViewById<LinearLayout>(R.id.btn_EntHolderSalesCustomerEdit).setOnClickListener {
                onOutletSelectedListener.onOutletEditClick(outlet, position)
            }
        } else {
            // Clearing all four listeners keeps a recycled holder from calling back with the
            // outlet and position of an earlier bind.
            itemView.findViewById<RelativeLayout>(R.id.rll_EntHolderSalesCustomerContainer).setOnClickListener(null)
            itemView.findViewById<RelativeLayout>(R.id.rll_EntHolderSalesCustomerContainer).setOnLongClickListener(null)
            itemView.findViewById<LinearLayout>(R.id.btn_EntHolderSalesCustomerContact).setOnClickListener(null)
            itemView.findViewById<LinearLayout>(R.id.btn_EntHolderSalesCustomerEdit).setOnClickListener(null)
        }

    }
}
