/*
 * Shows the vendor's photo and name in the profile header and keeps the current vendor in step
 * with the view model. registerDefaultObservers subscribes to the view model's vendor when it is
 * an IVendorViewModel. It stores each value in the vendor field and then calls the onVendorLoad
 * hook for subclasses. updateProfileHeader reads that field, so it shows the vendor last received.
 */
package com.nortatra.uwanjaniE.modules.vendors.activities

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.picasso.CircleImageTransform
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.sales.activities.SalesAttendanceActivity
import com.nortatra.uwanjaniE.modules.vendors.structures.Vendor
import com.nortatra.uwanjaniE.modules.vendors.viewModels.sources.IVendorViewModel

open class VendorActivity : SalesAttendanceActivity() {
    override fun updateProfileHeader() {
        this.profileHolder = this.findViewById(R.id.rll_HolderMainProfileHolder)
        // Success hides the spinner and placeholder and shows the loaded image, while error hides
        // the spinner and image and shows the placeholder.
        val cb = object : Callback {
            override fun onSuccess() {
                findViewById<ProgressBar>(R.id.pb_LayoutMenuProgress).visibility = View.GONE
                findViewById<ImageView>(R.id.sfi_LayoutMenuImageHolder).visibility = View.GONE
                findViewById<ImageView>(R.id.sfi_LayoutMenuImage).visibility = View.VISIBLE
            }

            override fun onError(e: Exception) {
                findViewById<ProgressBar>(R.id.pb_LayoutMenuProgress).visibility = View.GONE
                findViewById<ImageView>(R.id.sfi_LayoutMenuImageHolder).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.sfi_LayoutMenuImage).visibility = View.GONE
            }
        }

        // A missing vendor name leaves the title empty.
        // With no photo address Picasso never calls back, and a blank one makes it throw, so the
        // placeholder is shown directly.
        if (this.vendor?.image.isNullOrBlank()) cb.onError(Exception("No profile photo"))
        else Picasso.get().load(this.vendor?.image).centerCrop().fit().transform(CircleImageTransform()).into(findViewById<ImageView>(R.id.sfi_LayoutMenuImage), cb)
        (findViewById<SabianCondensedText>(R.id.scc_LayoutHomeProfileTitle)).text = this.vendor?.name ?: ""
    }

    // ++++++++++++++++++++++++++++++++++++++
    // Vendor
    // ++++++++++++++++++++++++++++++++++++++
    var vendor: Vendor? = null
    /**
     * Always returns false here, and subclasses may override it.
     */
    override fun initBottomMenu(): Boolean {
        return false
    }

    override fun registerDefaultObservers(viewModel : SabianViewModel)
    {
        super.registerDefaultObservers(viewModel)


        // Base observers are registered first, and view models that are not IVendorViewModel get
        // only those.
        if(viewModel is IVendorViewModel){
            viewModel.vendor.observe(this) {
                // The field is updated before the hook runs, so onVendorLoad overrides can also
                // read this.vendor, which may be null.
                vendor -> this.vendor = vendor
                this@VendorActivity.onVendorLoad(vendor)
            }
        }
    }

    // ++++++++++++++++++++++++++++++++++++++
    // Methods
    // ++++++++++++++++++++++++++++++++++++++
    protected open fun onVendorLoad(vendor: Vendor?){}
}
