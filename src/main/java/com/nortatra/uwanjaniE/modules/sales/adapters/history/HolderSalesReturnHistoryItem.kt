/*
 * Shows one sale-return history record as a list row with the customer's photo or a person icon,
 * the product and its counts, the customer details, the date, and a nested three-column grid of
 * the return entries. The constructor sets up the grid and the placeholder icon once per holder.
 * bindItem runs for every record the row shows and rewrites every field, because RecyclerView
 * reuses the holder. The photo loads asynchronously, so its callbacks may run after bindItem has
 * returned.
 */
package com.nortatra.uwanjaniE.modules.sales.adapters.history

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianRecyclerHorizontalMargin
import com.dorbevan.controls.picasso.RoundedImageTransform
import com.dorbevan.utilities.SabianUtilities
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.adapters.stock.holders.StockConfirmReturnItem
import com.nortatra.uwanjaniE.adapters.stock.holders.StockReturnItemAdapter
import com.nortatra.uwanjaniE.modules.sales.structures.history.ProductSaleReturnHistory

class HolderSalesReturnHistoryItem(v: View) : RecyclerView.ViewHolder(v)
{
    /**
     * The layout manager and item decoration are set here rather than in bindItem, so a recycled
     * row does not stack another margin decoration on each bind.
     */
    init
    {
        val rvReturns = itemView.findViewById<RecyclerView>(R.id.rcl_EntStockReturnViewReturnList)
        rvReturns.layoutManager = GridLayoutManager(rvReturns.context, 3)
        rvReturns.addItemDecoration(SabianRecyclerHorizontalMargin(rvReturns.context.resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)))

        // The person vector is tinted with the theme colour and serves as the fallback image
        // whenever no photo is shown.
        val vcPerson = VectorDrawableCompat.create(v.context.resources, R.drawable.vc_person_24dp, null)
        val imgVector = itemView.findViewById<ImageView>(R.id.img_EntStockReturnViewImageVector)
        imgVector.setColorFilter(ContextCompat.getColor(v.context, R.color.uwanjani_theme_color))
        imgVector.setImageDrawable(vcPerson)
    }

    fun bindItem(item: ProductSaleReturnHistory)
    {
        val customer = item.customer
        val wareHouse = item.wareHouse
        val product = item.product
        val sku = item.sku
        // When IsStringEmpty reports the description empty, the product name is used instead, so a
        // description that is empty, the name Maize and the sku name 50kg give the subtitle Maize
        // 50kg.
        val description = if(!SabianUtilities.IsStringEmpty(product?.description)) { product?.description } else product?.name

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemTitle).text = product?.category?.name
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSubTitle).text = description + " " + sku?.name
        // Counts are appended as they are, so a totalIssued of 12 reads Total Issued : 12.
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockReturnViewTotalIssued).text = "Total Issued : " + item.totalIssued
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockReturnViewTotalReturned).text = "Total Returned : " + item.totalReturned

        itemView.findViewById<ImageView>(R.id.img_EntStockReturnViewImage).visibility = View.VISIBLE
        // Each bind starts over, as a recycled row keeps the last row's state. With no image path
        // the load calls neither callback, so the loader shows only while a path loads.
        itemView.findViewById<ProgressBar>(R.id.pb_EntStockReturnViewLoader).visibility = if (customer?.image != null) View.VISIBLE else View.GONE
        itemView.findViewById<ImageView>(R.id.img_EntStockReturnViewImageVector).visibility = View.VISIBLE
        // These callbacks change visibility, so the photo or the vector shows once the load
        // succeeds or fails. Both outcomes hide the loader.
        Picasso.get()
            .load(customer?.image)
            .centerCrop()
            .fit()
            .transform(RoundedImageTransform(10, 5))
            .into(itemView.findViewById<ImageView>(R.id.img_EntStockReturnViewImage),
                object : Callback
                {
                    override fun onSuccess() {
                        itemView.findViewById<ProgressBar>(R.id.pb_EntStockReturnViewLoader).visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.img_EntStockReturnViewImageVector).visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.img_EntStockReturnViewImage).visibility = View.VISIBLE
                    }
                    override fun onError(e: Exception) {
                        itemView.findViewById<ProgressBar>(R.id.pb_EntStockReturnViewLoader).visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.img_EntStockReturnViewImageVector).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.img_EntStockReturnViewImage).visibility = View.GONE
                    }
                })

        // A missing customer, warehouse or field shows Unknown instead of leaving the previous
        // row's text in place.
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockReturnViewCustomerName).text = customer?.name ?: "Unknown"
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockReturnViewCustomerLocation).text = wareHouse?.name ?: "Unknown"
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockReturnViewCustomerPhone).text = customer?.contacts ?: "Unknown"

        // Each entry of item.returns becomes the returnType of a new StockConfirmReturnItem, so
        // three returns give three grid cells, and null returns leave the list empty.
        val returnList = ArrayList<StockConfirmReturnItem>()
        item.returns?.forEach {
            val returnItemHolder = StockConfirmReturnItem()
            returnItemHolder.returnType = it
            returnList.add(returnItemHolder)
        }

        // A fresh adapter is set on every bind, which replaces the list a recycled row held
        // before.
        val returnAdapter = StockReturnItemAdapter(returnList)
        itemView.findViewById<RecyclerView>(R.id.rcl_EntStockReturnViewReturnList).adapter = returnAdapter
        // dateAdded is formatted with the given pattern, or Unknown is shown when it is null.
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockReturnViewDate).text = item.dateAdded?.toString("EEEE dd MMM YYYY h:mm a") ?: "Unknown"
    }
}
