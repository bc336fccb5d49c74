/*
 * Fills one stock issue history row from a SalesStockIssue, using the same view ids and photo
 * handling as the sales history row. The init block sets the tinted person vector once.
 * loadHistoryItem, called on each bind, resets photo visibility, starts the Picasso load and sets
 * the customer, location, product, date and issued-units text. It shows no prices, customer type
 * or sale type.
 */
package com.nortatra.uwanjaniE.modules.sales.adapters.history

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.picasso.RoundedImageTransform
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.modules.sales.structures.SalesStockIssue
import java.lang.Exception

class HolderSalesIssueHistoryItem(context: Context, v: View): RecyclerView.ViewHolder(v)
{
    private var context: Context = context

    ////////////////////////////////////////
    /////
    ///// INITIALIZATION
    /////
    ////////////////////////////////////////////
    init
    {
        // This is the placeholder photo. It is tinted once here, and later binds only change its
        // visibility.
        var defaultDrawable = VectorDrawableCompat.create(context.resources, R.drawable.vc_person_24dp, null)
        var itemImage = itemView.findViewById<ImageView>(R.id.img_EntSalesIssueHistoryImageVector)
        var colorFilter = ContextCompat.getColor(context, R.color.uwanjani_theme_color)
        itemImage.setColorFilter(colorFilter)
        itemImage.setImageDrawable(defaultDrawable)
    }

    fun loadHistoryItem(issue: SalesStockIssue)
    {
        var customer = issue.customer
        var wh = issue.warehouse
        var region = customer.region
        var product = issue.product
        var category = product.category
        var sku = issue.sku

        // The photo and the vector both start visible, and the load callback then hides one of
        // them.
        itemView.findViewById<ImageView>(R.id.img_EntSalesIssueHistoryImage).setVisibility(View.VISIBLE)
        // Each bind starts over, as a recycled row keeps the last row's state. With no image path
        // the load calls neither callback, so the loader shows only while a path loads.
        itemView.findViewById<ProgressBar>(R.id.pb_EntSalesIssueHistoryLoader).setVisibility(if (customer.image != null) View.VISIBLE else View.GONE)
        itemView.findViewById<ImageView>(R.id.img_EntSalesIssueHistoryImageVector).setVisibility(View.VISIBLE)
        // Picasso waits for the view to be measured, then crops, fits and rounds the customer
        // photo.
        Picasso.get()
            .load(customer.image)
            .centerCrop()
            .fit()
            .transform(RoundedImageTransform(10, 5))
            .into(itemView.findViewById(R.id.img_EntSalesIssueHistoryImage) as ImageView, object : Callback
            {
                // A loaded photo hides both the loader and the placeholder vector.
                override fun onSuccess() {
                    itemView.findViewById<ProgressBar>(R.id.pb_EntSalesIssueHistoryLoader).setVisibility(View.GONE)
                    itemView.findViewById<ImageView>(R.id.img_EntSalesIssueHistoryImageVector).setVisibility(View.GONE)
                    itemView.findViewById<ImageView>(R.id.img_EntSalesIssueHistoryImage).setVisibility(View.VISIBLE)
                }
                // A failed load shows the vector and hides the photo view, so a recycled row drops
                // the last customer's picture.
                override fun onError(e: Exception) {
                    itemView.findViewById<ProgressBar>(R.id.pb_EntSalesIssueHistoryLoader).setVisibility(View.GONE)
                    itemView.findViewById<ImageView>(R.id.img_EntSalesIssueHistoryImageVector).setVisibility(View.VISIBLE)
                    itemView.findViewById<ImageView>(R.id.img_EntSalesIssueHistoryImage).setVisibility(View.GONE)
                }
            });

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntSalesIssueHistoryCustomerName).text = customer.name?: ("Unknown")
        // Location tries the warehouse name, then the region name, then "Unknown". A warehouse
        // whose name is null falls through to the region.
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntSalesIssueHistoryCustomerLocation).text = wh?.name?: (region?.name?: ("Unknown"))
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntSalesIssueHistoryCustomerPhone).text = customer.contacts?: "Unknown"
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemTitle).text = category?.name?: ""
        // The subtitle joins the product and SKU names with a space. When both are null the text
        // is a single space.
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSubTitle).text = (product?.name?: "") + " " +(sku?.name?: "")
        // The pattern gives the weekday, day, short month, year and 12-hour time. A null date
        // shows "Unknown".
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemDate).text = issue.dateAdded?.toString("EEEE dd MMM YYYY h:mm a")?: ("Unknown")
        // The issued item count is shown as plain text in the current-units field.
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemViewCurrentUnitsValue).text = issue.issuingItems.toString()

    }
}
