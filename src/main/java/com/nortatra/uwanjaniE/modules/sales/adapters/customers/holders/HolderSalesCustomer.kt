/*
 * Binds one Customer to a reused RecyclerView row. The constructor builds the three vector icons
 * and looks up the row's main views once, so each loadItem call only writes into cached fields.
 * loadItem then starts a Picasso image load, fills the text lines, picks the check icon, and
 * attaches or clears click handlers from the customer's onCustomerSelectListener. Because rows are
 * recycled, every branch in loadItem sets both the shown and the hidden state of the views it
 * touches, so nothing from an earlier customer survives a rebind.
 */
package com.nortatra.uwanjaniE.modules.sales.adapters.customers.holders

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
import com.nortatra.uwanjaniE.modules.sales.structures.Customer

/**
 * Keeps the context so resources and colours can be read both at creation and on every bind.
 */
class HolderSalesCustomer (private var context: Context, v: View) : RecyclerView.ViewHolder(v) {

    /**
     * Radius and margin handed to RoundedImageTransform on each image load.
     */
    private var transformRadius = 10
    private var transformMargin = 5

    private lateinit var vcHome: VectorDrawableCompat
    private lateinit var vcChecked: VectorDrawableCompat
    private lateinit var vcChevron: VectorDrawableCompat
    private lateinit var txtTitle: TextView
    private lateinit var txtSubTitle: TextView
    private lateinit var txtSubSubTitle: TextView
    private lateinit var imgImage: ImageView
    private lateinit var imgVector: ImageView
    private lateinit var pbImageLoader: ProgressBar
    private lateinit var imgChecked: ImageView
    private lateinit var vgRegionContainer: ViewGroup
    private lateinit var txtRegionTitle: TextView

    init {
        // The !! makes construction throw if a drawable cannot be built, rather than leaving a
        // null icon to fail later.
        vcHome = VectorDrawableCompat.create(context.resources, R.drawable.vc_home_24dp, null)!!
        vcChecked = VectorDrawableCompat.create(context.resources, R.drawable.vc_check_circle_white_24dp, null)!!
        vcChevron = VectorDrawableCompat.create(context.resources, R.drawable.vc_chevron_right_24dp, null)!!

        txtTitle = itemView.findViewById(R.id.sct_EntHolderSalesCustomerTitle)
        txtSubTitle = itemView.findViewById(R.id.sct_EntHolderSalesCustomerSubTitle)
        txtSubSubTitle = itemView.findViewById(R.id.sct_EntHolderSalesCustomerSubSubTitle)
        imgImage = itemView.findViewById(R.id.img_EntHolderSalesCustomerImage)
        imgVector = itemView.findViewById(R.id.img_EntHolderSalesCustomerImageVector)
        pbImageLoader = itemView.findViewById(R.id.pb_EntHolderSalesCustomerImageLoader)
        imgChecked = itemView.findViewById(R.id.img_EntHolderSalesCustomerChecked)
        vgRegionContainer = itemView.findViewById(R.id.ll_EntHolderSalesCustomerLocationContainer)
        txtRegionTitle = itemView.findViewById(R.id.sct_EntHolderSalesCustomerLocation)

        // Defaults before the first bind are the home icon in the theme colour and a chevron in
        // outlet_light_dark.
        imgVector.setImageDrawable(vcHome)
        imgChecked.setImageDrawable(vcChevron)
        imgVector.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));
        imgChecked.setColorFilter(ContextCompat.getColor(context, R.color.outlet_light_dark));
    }

    fun loadItem(customer: Customer, position: Int) {
        // Picasso reports a finished load through one of these: success swaps the fallback icon
        // for the loaded image, while an error keeps the fallback icon and hides the image view.
        val itemCallback = object: Callback {
            override fun onSuccess() {
                pbImageLoader.visibility = View.GONE
                imgVector.visibility = View.GONE
                imgImage.visibility = View.VISIBLE
            }

            override fun onError(e: Exception) {
                pbImageLoader.visibility = View.GONE
                imgVector.visibility = View.VISIBLE
                imgImage.visibility = View.GONE
            }
        }
        // Start from the fallback state, since a load with no image or URI never calls back. The
        // image view stays laid out, as fit() waits for its size before loading.
        pbImageLoader.visibility = View.GONE
        imgVector.visibility = View.VISIBLE
        imgImage.visibility = View.INVISIBLE
        (if (customer.imageUri != null) Picasso.get().load(customer.imageUri!!) else Picasso.get().load(customer.image))
            .centerCrop()
            .fit()
            .transform(RoundedImageTransform(transformRadius, transformMargin))
            .into(imgImage, itemCallback)

        txtTitle.text = customer.name
        txtSubTitle.text= "Contact Person : ${customer.contactPerson}"
        // The plural label is used only above one contact: 2 contacts gives "Phone Numbers", while
        // 0 or 1 gives "Phone Number".
        txtSubSubTitle.text= "${if (customer.contactList.size > 1) "Phone Numbers" else "Phone Number"} : ${customer.contactsAsString}"
        // A warehouse takes precedence over the route. With neither set, the line reads "Route :
        // Unknown".
        txtRegionTitle.text = if (customer.wareHouse != null) "Warehouse : ${customer.wareHouse?.name}" else "Route : ${customer.region?.name ?: "Unknown"}"
        if (!customer.isDisplayRegion)
            vgRegionContainer.visibility = View.GONE
        else
            vgRegionContainer.visibility = View.VISIBLE
        val outletType = customer.outletType?.name ?: "Unknown"
        // A missing outlet type shows as "Type : Unknown".
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntHolderSalesCustomerType).text = "Type : $outletType"
        // The theme tint is reapplied on every bind. Checked rows show the check icon, and
        // unchecked rows show no icon because the drawable is cleared.
        imgChecked.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));
        if (customer.isChecked) {
            imgChecked.setImageDrawable(vcChecked)
        } else {
            imgChecked.setImageDrawable(null)
        }
        // With a listener present, the row body handles click and long click, and the long click
        // returns true so it is consumed. The contact and edit buttons forward to their own
        // callbacks. Each handler captures this bind's customer and position.
        val action = customer.onCustomerSelectListener
        action?.let {
            itemView.findViewById<RelativeLayout>(R.id.rll_EntHolderSalesCustomerContainer).setOnClickListener {
                action.onCustomerSelect(customer, position)
            }
            itemView.findViewById<RelativeLayout>(R.id.rll_EntHolderSalesCustomerContainer).setOnLongClickListener {
                action.onCustomerLongSelect(customer, position)
                true
            }

            itemView.findViewById<LinearLayout>(R.id.btn_EntHolderSalesCustomerContact).setOnClickListener{ action.onCustomerContactClick(customer, position) }
            itemView.findViewById<LinearLayout>(R.id.btn_EntHolderSalesCustomerEdit).setOnClickListener{ action.onCustomerEditClick(customer, position) }
        }
        // The elvis runs this immediately invoked lambda only when action is null. It removes the
        // handlers a recycled row may still hold from an earlier customer.
        action ?: {
            itemView.findViewById<RelativeLayout>(R.id.rll_EntHolderSalesCustomerContainer).setOnClickListener(null)
            itemView.findViewById<RelativeLayout>(R.id.rll_EntHolderSalesCustomerContainer).setOnLongClickListener(null)

            itemView.findViewById<LinearLayout>(R.id.btn_EntHolderSalesCustomerContact).setOnClickListener(null)
            itemView.findViewById<LinearLayout>(R.id.btn_EntHolderSalesCustomerEdit).setOnClickListener(null)

        }()
        if (customer.hasPendingOrders()) {
            val pendingOrders = customer.pendingOrdersCount
            itemView.findViewById<LinearLayout>(R.id.ll_EntHolderSalesCustomerOrdersContainer)
                .visibility = View.VISIBLE
            // For example, 1 pending order reads "1 order" and 3 read "3 orders".
            itemView.findViewById<SabianCondensedText>(R.id.sct_EntHolderSalesCustomerOrders).text = "$pendingOrders order${if (pendingOrders > 1) "s" else ""}"
        } else {
            itemView.findViewById<LinearLayout>(R.id.ll_EntHolderSalesCustomerOrdersContainer)
                .visibility = View.GONE
            // The text is reset even while hidden, so the row keeps no stale count.
            itemView.findViewById<SabianCondensedText>(R.id.sct_EntHolderSalesCustomerOrders).text = "0 orders"
        }
    }
}
