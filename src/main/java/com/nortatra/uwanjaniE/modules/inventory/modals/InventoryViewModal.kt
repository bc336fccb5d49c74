/*
 * Shows one inventory catalog entry in a full-screen dialog: its photo, a title, its detail fields
 * and a list of the stock entries that still hold stock. onCreate sets the layout and then fills
 * every view from the catalog passed to the constructor. showError and hideError switch between a
 * message text and the stock list, so they only work once the layout is set. The photo loads in
 * the background through Picasso, and its callback swaps the progress bar and tinted placeholder
 * for the photo or for the placeholder alone. show() stretches the window to full screen and plays
 * the popup animation.
 */
package com.nortatra.uwanjaniE.modules.inventory.modals

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjaniE.helpers.EnterpriseHelper
import com.nortatra.uwanjaniE.modules.inventory.adapters.InventoryAdapter
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCatalog

/**
 * The catalog is given once at construction and is read only while the views are filled in
 * onCreate.
 */
class InventoryViewModal(
        c: SabianActivity,
        inventoryCatalog: ProductInventoryCatalog
) : Dialog(c, R.style.UwanjaniAddReportModalStyle) {
    private var catalog: ProductInventoryCatalog = inventoryCatalog

    /**
     * Hides the stock list and shows the message in its place, with the title and message on
     * separate lines; it looks views up in the content view, so it must run after setContentView.
     */
    fun showError(title: String, message: String) {
        val text = "$title \n $message"
        findViewById<SabianCondensedText>(R.id.sct_ModalInventoryItemMessage).apply {
            this.text = text
            visibility = View.VISIBLE
        }
        findViewById<RecyclerView>(R.id.rcl_EntModalInventoryItemIssueList).apply {
            visibility = View.GONE
        }
    }

    /**
     * Undoes showError by showing the stock list again and hiding the message text.
     */
    fun hideError() {
        findViewById<RecyclerView>(R.id.rcl_EntModalInventoryItemIssueList).apply {
            visibility = View.VISIBLE
        }
        findViewById<SabianCondensedText>(R.id.sct_ModalInventoryItemMessage).apply {
            visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The title feature has to be requested before the content view is set, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.ent_inventory_modal_item)
        initElements()
    }

    private fun initElements() {
        val inventoryTerm = EnterpriseHelper.getGlobalTermFor("Inventory")
        // Lays the list out vertically and adds a top margin before each row, sized from a
        // dimension resource.
        val items = findViewById<RecyclerView>(R.id.rcl_EntModalInventoryItemIssueList).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            addItemDecoration(
                    SabianRecyclerMarginTopDecorator(
                            resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)
                    )
            )
        }
        // Keeps only entries whose currentStock is above zero; stock counts 0, 3 and 0 give one
        // row, and an empty list or all zero counts shows the "0 stock" message instead.
        val stock = catalog
                .stock
                .filter { it.currentStock > 0 }
        if (stock.isEmpty()) {
            showError(title = "0 stock", message = "Seems no stock has been issued yet")
        } else {
            hideError()
            items.apply {
                // The adapter gets the filtered entries copied into a new ArrayList<Any>.
                adapter = InventoryAdapter(
                        contents = ArrayList<Any>(stock)
                )
            }

        }

        // Placeholder icon, tinted with a resource colour, stays visible until the photo loads or
        // fails.
        val vectorDrawable = VectorDrawableCompat.create(context.resources, R.drawable.vc_home_24dp, null)

        findViewById<ImageView>(R.id.img_EntModalInventoryItemImageVector).apply {
            setImageDrawable(vectorDrawable)
            setColorFilter(ContextCompat.getColor(context, R.color.outlet_photo_add_color))
        }

        findViewById<SabianCondensedText>(R.id.sct_ModalTitle).apply {
            text = "$inventoryTerm : ${catalog.name}"
        }

        // Loads the catalog photo in the background, cropped to fill the image view; either
        // outcome hides the progress bar, and only success hides the placeholder and shows the
        // photo.
        Picasso.get()
                .load(catalog.photo)
                .centerCrop()
                .fit()
                .into(findViewById<ImageView>(R.id.img_EntModalInventoryItemImage),
                        object : Callback {
                            override fun onSuccess() {
                                findViewById<ProgressBar>(R.id.pb_EntEntModalInventoryItemImageLoader).visibility =
                                        View.GONE
                                findViewById<ImageView>(R.id.img_EntModalInventoryItemImageVector).visibility =
                                        View.GONE
                                findViewById<ImageView>(R.id.img_EntModalInventoryItemImage).visibility =
                                        View.VISIBLE
                            }

                            override fun onError(e: Exception?) {
                                findViewById<ProgressBar>(R.id.pb_EntEntModalInventoryItemImageLoader).visibility =
                                        View.GONE
                                findViewById<ImageView>(R.id.img_EntModalInventoryItemImageVector).visibility =
                                        View.VISIBLE
                                findViewById<ImageView>(R.id.img_EntModalInventoryItemImage).visibility =
                                        View.GONE
                            }
                        }
                )


        findViewById<SabianCondensedText>(R.id.sct_EntModalInventoryItemCode).text = catalog.code
        // A missing category or type shows as empty text.
        findViewById<SabianCondensedText>(R.id.sct_EntModalInventoryItemCategory).text = catalog.category?.name ?: ""
        findViewById<SabianCondensedText>(R.id.sct_EntModalInventoryItemType).text = catalog.type?.name ?: ""
        findViewById<SabianCondensedText>(R.id.sct_EntModalInventoryItemCondition).text = catalog.condition

        // Uses the parsed date formatted with the given pattern when present, otherwise the raw
        // date string from the catalog.
        findViewById<SabianCondensedText>(R.id.sct_EntModalInventoryItemNextServiceDate).text =
                catalog.nextServiceDateTime?.toString("dd MMMM YYYY") ?: catalog.nextServiceDate
        findViewById<SabianCondensedText>(R.id.sct_EntModalInventoryItemInsuranceExpiry).text =
                catalog.insuranceExpiryDateTime?.toString("dd MMMM YYYY") ?: catalog.insuranceExpiryDate

    }

    override fun show() {
        // Copies the current window attributes and sets both dimensions to MATCH_PARENT; they are
        // applied only after super.show().
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        super.show()
        // Clearing both flags lets the dialog window take focus and work with the soft keyboard.
        window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window!!.attributes = lp
        // A transparent background leaves only the layout visible around the animated container.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val animation = AnimationUtils.loadAnimation(context, R.anim.modal_popup_show)
        findViewById<RelativeLayout>(R.id.rll_ModalContainer).startAnimation(animation)
    }

}
