/*
 * Binds a Customer to one reusable RecyclerView row. The constructor creates three vector icons
 * once, then sets and tints the placeholder and chevron. loadCustomer runs on every bind. It
 * starts a Picasso image load whose callback swaps between the loaded photo and the person
 * placeholder. It then writes the name, contacts, route and optional parent-region texts, picks
 * the check or chevron icon, and wires the row click to the customer's listener. Because holders
 * are reused, the optional parts set both their shown and hidden states, so nothing from an
 * earlier customer stays.
 */
package com.nortatra.uwanjaniE.adapters.vendors

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.picasso.CircleImageTransform
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.structures.SabianRegion
import com.nortatra.uwanjaniE.modules.sales.structures.Customer

class HolderSalesCustomer(c: Context, v: View) : RecyclerView.ViewHolder(v) {
    private var context: Context = c
    /**
     * Each icon is created once per holder and reused on every bind, instead of being rebuilt in
     * loadCustomer.
     */
    private var vcUser: VectorDrawableCompat? = null
    private var vcChecked: VectorDrawableCompat? = null
    private var vcChevron: VectorDrawableCompat? = null


    init {
        vcUser = VectorDrawableCompat.create(c.resources, R.drawable.vc_person_outline_24dp, null)
        vcChecked = VectorDrawableCompat.create(
            context.resources,
            R.drawable.vc_check_circle_white_24dp,
            null
        )
        vcChevron = VectorDrawableCompat.create(
            context.resources,
            R.drawable.vc_chevron_right_24dp,
            null
        )

        itemView.findViewById<ImageView>(R.id.img_ViewHolderVendorImageVector).setImageDrawable(
            vcUser
        )
        itemView.findViewById<ImageView>(R.id.img_ViewHolderVendorChecked).setImageDrawable(
            vcChevron
        )

        // The placeholder gets a white tint and the chevron/check view gets the theme tint.
        itemView.findViewById<ImageView>(R.id.img_ViewHolderVendorImageVector)
            .setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_white_color))

        itemView.findViewById<ImageView>(R.id.img_ViewHolderVendorChecked)
            .setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color))

    }

    fun loadCustomer(
        user: Customer,
        position: Int
    ) {
        val region: SabianRegion? = user.region
        // Picasso calls this when the load finishes. On success it hides the spinner and
        // placeholder and shows the photo. On error it shows the placeholder again.
        val callback: com.squareup.picasso.Callback =
            object : Callback {
                override fun onSuccess() {
                    itemView.findViewById<ProgressBar>(R.id.pb_ViewHolderVendorLoader).visibility =
                        View.GONE
                    itemView.findViewById<ImageView>(R.id.img_ViewHolderVendorImageVector).visibility =
                        View.GONE
                    itemView.findViewById<ImageView>(R.id.img_ViewHolderVendorImage).visibility =
                        View.VISIBLE
                }

                override fun onError(e: Exception) {
                    itemView.findViewById<ProgressBar>(R.id.pb_ViewHolderVendorLoader).visibility =
                        View.GONE
                    itemView.findViewById<ImageView>(R.id.img_ViewHolderVendorImageVector).visibility =
                        View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.img_ViewHolderVendorImage).visibility =
                        View.GONE
                }
            }
        // The image is cropped to the view's laid-out size and then cut into a circle.
        Picasso.get().load(
            user.image
        ).centerCrop().fit().transform(
            CircleImageTransform()
        ).into(itemView.findViewById<ImageView>(R.id.img_ViewHolderVendorImage), callback)
        itemView.findViewById<SabianCondensedText>(R.id.sct_ViewHolderVendorTitle)
            .text = user.name
        // dec puts a space before each label colon. For example, a region named North gives "Route
        // : North".
        val dec = " "
        itemView.findViewById<SabianCondensedText>(R.id.sct_ViewHolderVendorSubTitle)
            .text = "Contacts$dec: ${user.contacts}"
        // Falls back to Unknown when the customer has no region or the region has no name.
        val strRealRegion = if (region?.name != null) region.name else "Unknown"
        itemView.findViewById<SabianCondensedText>(R.id.sct_ViewHolderVendorSuperTitle).text =
            "Route$dec: $strRealRegion"
        // The parent-region line is shown only when the region has a parent. Otherwise its
        // container is hidden.
        region?.parent?.let {
            itemView.findViewById<LinearLayout>(R.id.ll_ViewHolderVendorSuperSubTitleContainer).visibility =
                View.VISIBLE
            itemView.findViewById<SabianCondensedText>(R.id.sct_ViewHolderVendorSuperSubTitle).text =
                "Region$dec: ${it.name}"
        } ?: run {
            itemView.findViewById<LinearLayout>(R.id.ll_ViewHolderVendorSuperSubTitleContainer).visibility =
                View.GONE
        }
        // The check mark replaces the chevron on the checked view. The person placeholder set in
        // init is left untouched.
        if (user.isChecked) {
            itemView.findViewById<ImageView>(R.id.img_ViewHolderVendorChecked)
                .setImageDrawable(vcChecked)
        } else {
            itemView.findViewById<ImageView>(R.id.img_ViewHolderVendorChecked)
                .setImageDrawable(vcChevron)
        }
        // The theme tint is reapplied after the drawable is swapped.
        itemView.findViewById<ImageView>(R.id.img_ViewHolderVendorChecked)
            .setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color))
        // The click reports the position passed to this bind. It is wired only when the customer
        // has a listener and cleared otherwise.
        user.onCustomerSelectListener?.let { ws ->
            itemView.findViewById<LinearLayout>(R.id.ll_ViewHolderVendor).setOnClickListener {
                // The position is captured at bind time, so it can differ from the holder's
                // current adapter position if items move without a rebind.
                ws.onCustomerSelect(user, position)
            }
        } ?: itemView.findViewById<LinearLayout>(R.id.ll_ViewHolderVendor).setOnClickListener(null)

    }
}
