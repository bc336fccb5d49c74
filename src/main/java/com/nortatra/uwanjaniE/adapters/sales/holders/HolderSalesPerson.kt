/*
 * Shows one sales person in a list row: a circular photo loaded by Picasso with a vector icon as
 * fallback, plus name, phone, route and region lines. The three drawables are built once per
 * holder, and the init block sets default icons and tints. loadSalesPerson then rebinds every
 * field on each bind. Picasso's callback decides whether the photo or the vector icon is visible,
 * and the check state swaps that vector icon. Taps go to the sales person's listener along with
 * the bound position.
 */
package com.nortatra.uwanjaniE.adapters.sales.holders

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
import com.nortatra.uwanjaniE.structures.SalesPerson

class HolderSalesPerson(c:Context,v:View):RecyclerView.ViewHolder(v)
{
    private var context:Context = c

    /**
     * Created once per holder and reused on every bind rather than built per row.
     */
    private var vcUser = VectorDrawableCompat.create(c.resources, R.drawable.vc_person_outline_24dp, null)
    private var vcChecked = VectorDrawableCompat.create(context.resources, R.drawable.vc_check_circle_white_24dp, null)
    private var vcChevron = VectorDrawableCompat.create(context.resources, R.drawable.vc_chevron_right_24dp, null)

    init {
        itemView.findViewById<ImageView>(R.id.img_ViewHolderSalesPersonImageVector).setImageDrawable(vcUser)
        itemView.findViewById<ImageView>(R.id.img_ViewHolderSalesPersonChecked).setImageDrawable(vcChevron)
        // Tints are applied once here: the placeholder icon is white and the trailing chevron uses
        // the theme colour.
        itemView.findViewById<ImageView>(R.id.img_ViewHolderSalesPersonImageVector).setColorFilter(ContextCompat.getColor(context,R.color.uwanjani_white_color))
        itemView.findViewById<ImageView>(R.id.img_ViewHolderSalesPersonChecked).setColorFilter(ContextCompat.getColor(context,R.color.uwanjani_theme_color))
    }

    fun loadSalesPerson(user: SalesPerson, position: Int)
    {
        // Route may be null; the route line then reads Unknown and the region line is hidden.
        var currentRoute = user.currentRoute

        val picassoCallback = object : Callback
        {
            // On a failed load the spinner is hidden and the vector icon stands in for the photo.
            override fun onError(e:Exception)
            {
                itemView.findViewById<ProgressBar>(R.id.pb_ViewHolderSalesPersonLoader).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.img_ViewHolderSalesPersonImageVector).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.img_ViewHolderSalesPersonImage).visibility = View.GONE
            }

            // On success the loaded photo replaces the vector icon.
            override fun onSuccess()
            {
                itemView.findViewById<ProgressBar>(R.id.pb_ViewHolderSalesPersonLoader).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.img_ViewHolderSalesPersonImageVector).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.img_ViewHolderSalesPersonImage).visibility = View.VISIBLE
            }
        }

        //Load image
        Picasso.get().load(user.photoUrl)
            .centerCrop()
            .fit()
            .transform(CircleImageTransform())
            .into(itemView.findViewById<ImageView>(R.id.img_ViewHolderSalesPersonImage),picassoCallback)

        //Set the user name
        itemView.findViewById<SabianCondensedText>(R.id.sct_ViewHolderSalesPersonTitle).text = user.names

        //Set the contacts
        itemView.findViewById<SabianCondensedText>(R.id.sct_ViewHolderSalesPersonSubTitle).text = "Contacts : ${user.phone}"

        //Set the route
        itemView.findViewById<SabianCondensedText>(R.id.sct_ViewHolderSalesPersonSuperTitle).text = "Route : ${currentRoute?.name ?: "Unknown"}"

        //Set the region
        currentRoute?.parent?.let {
            // The region is the route's parent; its container is shown only when a parent exists.
            itemView.findViewById<LinearLayout>(R.id.ll_ViewHolderSalesPersonSuperSubTitleContainer).visibility = View.VISIBLE
            itemView.findViewById<SabianCondensedText>(R.id.sct_ViewHolderSalesPersonSuperSubTitle).text = "Region : ${it.name}"
        } ?: run { itemView.findViewById<LinearLayout>(R.id.ll_ViewHolderSalesPersonSuperSubTitleContainer).visibility = View.GONE }

        //Check state
        if(user.isChecked)
        {
            // The checked mark replaces the person icon in the vector view, which Picasso's
            // callback hides once a photo loads.
            itemView.findViewById<ImageView>(R.id.img_ViewHolderSalesPersonImageVector).setImageDrawable(vcChecked)
            itemView.findViewById<ImageView>(R.id.img_ViewHolderSalesPersonChecked).setColorFilter(ContextCompat.getColor(context,R.color.uwanjani_theme_color))
        }
        else
        {
            // Unchecked rows get the person icon back, since the holder may have shown a checked
            // item before.
            itemView.findViewById<ImageView>(R.id.img_ViewHolderSalesPersonImageVector).setImageDrawable(vcUser)
        }

        //Listen for events
        user.onSalesPersonSelectedListener?.let { ws ->
            itemView.findViewById<LinearLayout>(R.id.ll_ViewHolderSalesPerson).setOnClickListener{
                // The position is the one passed at bind time, captured by the click lambda.
                ws.onSalesPersonSelect(user, position)
            }
        } ?: itemView.findViewById<LinearLayout>(R.id.ll_ViewHolderSalesPerson).setOnClickListener(null)
    }
}
