/*
 * Extends the order history row with the ordering user's profile picture and name. After the base
 * holder binds the order, bindOrder loads the user's photo through Picasso as a centre-cropped
 * circle. The load callback then switches between the loader, the loaded image and a tinted
 * placeholder view. When the order, its user or the photo URL is missing, any pending load on the
 * image view is cancelled, and a person icon with the text Unknown is shown instead.
 */
package com.nortatra.uwanjani.adapters.admin.orders.holders

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.picasso.CircleImageTransform
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.audits.holders.HolderOrderItem
import com.nortatra.uwanjani.structures.SabianOrder

class HolderAdminHistoryOrderItem(view: View, context: Context) :
    HolderOrderItem(view, context) {

    private lateinit var vcProfileReplace: VectorDrawableCompat
    private lateinit var imgProfile: ImageView
    private lateinit var imgHolder: ImageView
    private lateinit var txtProfile: TextView
    private lateinit var pbProfileLoader: ProgressBar

    init {
        imgProfile = itemView.findViewById<ImageView>(R.id.img_HolderHistoryOutletProfileImage)
        imgHolder = itemView.findViewById<ImageView>(R.id.img_HolderHistoryOutletProfileImageHolder)
        txtProfile = itemView.findViewById<SabianCondensedText>(R.id.sct_HolderHistoryOutletProfileTitle)
        pbProfileLoader = itemView.findViewById<ProgressBar>(R.id.pb_HolderHistoryOutletProfileImage)

        // VectorDrawableCompat.create returns null when the resource cannot be loaded, so the !!
        // makes construction fail at once rather than at the first missing photo.
        vcProfileReplace = VectorDrawableCompat.create(context.resources,
            R.drawable.vc_person_24dp, null)!!

        // The white tint applies only to imgHolder, so the same person icon set on imgProfile in
        // the fallback paths keeps its own colours.
        imgHolder.setColorFilter(ContextCompat.getColor(context,
            R.color.uwanjani_white_color))

    }

    override fun bindOrder(order: SabianOrder?, onOrderItemSelectedListener: SabianOrder.OnOrderItemSelectedListener?) {
        super.bindOrder(
            order,
            onOrderItemSelectedListener
        )
        // apply returns its non-null receiver, so the run branch below executes only when the
        // order or its user is null; inside the block photoUrl and names are read from the user.
        order?.user?.apply {
            if (photoUrl != null) {
                Picasso.get()
                    .load(photoUrl)
                    .centerCrop()
                    .fit()
                    .transform(CircleImageTransform())
                    .into(imgProfile, object : Callback{
                        override fun onSuccess() {
                            pbProfileLoader.visibility = View.GONE
                            imgProfile.visibility = View.VISIBLE
                            imgHolder.visibility = View.GONE
                        }

                        override fun onError(e: Exception?) {
                            pbProfileLoader.visibility = View.GONE
                            imgProfile.visibility = View.GONE
                            imgHolder.visibility = View.VISIBLE
                            imgHolder.setImageDrawable(vcProfileReplace as Drawable)
                        }
                    })

                // The name is set right away, while the photo arrives later through the callback.
                txtProfile.text = names
            } else {
                // A recycled holder may still have a load in flight for an earlier row; cancelling
                // it stops that image from overwriting the placeholder when it completes.
                Picasso.get().cancelRequest(imgProfile)
                imgProfile.setImageDrawable(vcProfileReplace as Drawable)
                txtProfile.text = "Unknown"
            }
        } ?: run {
            Picasso.get().cancelRequest(imgProfile)
            imgProfile.setImageDrawable(vcProfileReplace as Drawable)
            txtProfile.text = "Unknown"
        }

    }
}
