/*
 * Fills one sales history row from a ProductSaleHistory: customer photo, name, location, contact
 * and type, product and SKU names, date, units, prices and an optional sale type. The init block
 * sets the tinted person vector once as the photo placeholder. loadHistoryItem is called on each
 * bind and sets every view it touches, because a recycled row keeps the last sale's state. Picasso
 * loads the photo asynchronously, and its callback shows either the loaded photo or the vector and
 * hides the loader in both cases. Missing text falls back to "Unknown", an empty string or
 * "Customer".
 */
package com.nortatra.uwanjaniE.modules.sales.adapters.history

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
import com.dorbevan.extensions.toPricePlainString
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.modules.sales.structures.history.ProductSaleHistory
import java.lang.Exception

class HolderSalesHistoryItem(context: Context, v: View): RecyclerView.ViewHolder(v)
{
    private var context: Context = context

    ////////////////////////////////////////
    /////
    ///// INITIALIZATION
    /////
    ////////////////////////////////////////////
    init
    {
        // The vector is tinted and set only here, because loadHistoryItem only toggles its
        // visibility. It shows while a photo loads and again if the load fails.
        var defaultDrawable = VectorDrawableCompat.create(context.resources, R.drawable.vc_person_24dp, null)
        var itemImage = itemView.findViewById<ImageView>(R.id.img_EntSalesIssueHistoryImageVector)
        var colorFilter = ContextCompat.getColor(context, R.color.uwanjani_theme_color)
        itemImage.setColorFilter(colorFilter)
        itemImage.setImageDrawable(defaultDrawable)
    }

    fun loadHistoryItem(sale: ProductSaleHistory)
    {
        var customer = sale.customer
        var wh = sale.wareHouse
        var region = customer.region
        var product = sale.product
        var category = product.category
        var sku = sale.sku
        var currency = sku.currency
        var saleType = sale.saleType
        // Location uses the warehouse name first, then the customer's region name, then "Unknown".
        // For example, a warehouse with a null name and a region named "North" gives "North".
        var regionName = "Unknown"

        if (wh != null && wh.name != null)
        {
            regionName = wh.name
        }
        else if (region != null)
        {
            regionName = region.name?: ("Unknown")
        }



        // The photo and the vector both start visible, and the load callback then hides one of
        // them.
        itemView.findViewById<ImageView>(R.id.img_EntSalesIssueHistoryImage).setVisibility(View.VISIBLE)
        // Each bind starts over, as a recycled row keeps the last row's state. With no image path
        // the load calls neither callback, so the loader shows only while a path loads.
        itemView.findViewById<ProgressBar>(R.id.pb_EntSalesIssueHistoryLoader).setVisibility(if (customer.image != null) View.VISIBLE else View.GONE)
        itemView.findViewById<ImageView>(R.id.img_EntSalesIssueHistoryImageVector).setVisibility(View.VISIBLE)
        // fit makes Picasso wait until the ImageView is measured and then resize to it. centerCrop
        // fills that size, and RoundedImageTransform rounds the result.
        Picasso.get()
            .load(customer.image)
            .centerCrop()
            .fit()
            .transform(RoundedImageTransform(10, 5))
            .into(itemView.findViewById(R.id.img_EntSalesIssueHistoryImage) as ImageView, object : Callback
            {
                // A loaded photo replaces the placeholder vector.
                override fun onSuccess() {
                    itemView.findViewById<ProgressBar>(R.id.pb_EntSalesIssueHistoryLoader).setVisibility(View.GONE)
                    itemView.findViewById<ImageView>(R.id.img_EntSalesIssueHistoryImageVector).setVisibility(View.GONE)
                    itemView.findViewById<ImageView>(R.id.img_EntSalesIssueHistoryImage).setVisibility(View.VISIBLE)
                }
                // A failed load shows the vector again and hides the photo view, so the last row's
                // picture does not stay.
                override fun onError(e: Exception) {
                    itemView.findViewById<ProgressBar>(R.id.pb_EntSalesIssueHistoryLoader).setVisibility(View.GONE)
                    itemView.findViewById<ImageView>(R.id.img_EntSalesIssueHistoryImageVector).setVisibility(View.VISIBLE)
                    itemView.findViewById<ImageView>(R.id.img_EntSalesIssueHistoryImage).setVisibility(View.GONE)
                }
            });

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntSalesIssueHistoryCustomerName).text = customer.name?: ("Unknown")
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntSalesIssueHistoryCustomerLocation).text = regionName
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntSalesIssueHistoryCustomerPhone).text = customer.contacts?: "Unknown"
        // The type's title labels the customer kind and defaults to "Customer" rather than
        // "Unknown".
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntSalesIssueHistoryCustomerType).text = sale.type?.title?: "Customer"
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemTitle).text = category?.name?: ""
        // The subtitle joins the product and SKU names with a space. When both are null the text
        // is a single space.
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSubTitle).text = (product?.name?: "") + " " +(sku?.name?: "")
        // The pattern gives the weekday name, day, short month, year and 12-hour time with AM/PM.
        // A null date shows "Unknown".
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemDate).text = sale.dateAdded?.toString("EEEE dd MMM YYYY h:mm a")?: ("Unknown")

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntSalesHistorySoldUnitsValue).text = sale.totalSold.toString()
        // Both prices are prefixed with the SKU's currency and a space. The unit and final totals
        // are taken from the sale as they are; nothing is computed here.
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntSalesHistoryPriceValue).text = (currency + " " + sale.unitPrice.toPricePlainString())
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntSalesHistoryTotalPriceValue).text = (currency + " " + sale.finalTotalPrice.toPricePlainString())

        // The sale-type row is shown or hidden on every bind, so a recycled row never keeps an old
        // label.
        if (saleType != null)
        {
            itemView.findViewById<LinearLayout>(R.id.ll_EntSalesHistorySaleTypeContainer).visibility = View.VISIBLE
            itemView.findViewById<SabianCondensedText>(R.id.sct_EntSalesHistorySaleTypeValue).text = saleType.name
        }
        else
        {
            itemView.findViewById<LinearLayout>(R.id.ll_EntSalesHistorySaleTypeContainer).visibility = View.GONE
        }

    }
}
