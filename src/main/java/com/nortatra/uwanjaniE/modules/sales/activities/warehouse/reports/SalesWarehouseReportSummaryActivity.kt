/*
 * Report summary screen scoped to a warehouse: it supplies the warehouse summary view model and
 * redraws the profile header for a warehouse instead of a person. The header shows the current
 * warehouse's name beside a theme-tinted home icon, and the profile photo and its progress spinner
 * are hidden. The KPI report screen extends this class and keeps this header.
 */
package com.nortatra.uwanjaniE.modules.sales.activities.warehouse.reports

import android.view.View
import android.widget.ProgressBar

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianFitImage
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modules.sales.activities.reports.SalesReportSummaryActivity
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.SalesReportSummaryViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.warehouse.reports.SalesWarehouseReportSummaryViewModel

open class SalesWarehouseReportSummaryActivity : SalesReportSummaryActivity()
{
    /**
     * Typed as the parent's summary model so base code can use it, but created as the warehouse
     * summary model from the application.
     */
    override val viewModel: SalesReportSummaryViewModel by sabianViewModels<SalesWarehouseReportSummaryViewModel> { SalesWarehouseReportSummaryViewModel(application) }

    /*
     * methods
     */
    override fun initProfileHeader() {
        val profileImage     = findViewById<SabianFitImage>(R.id.sfi_HistoryProfileImage)
        val imageHolder      = findViewById<SabianFitImage>(R.id.sfi_HistoryProfileImageHolder)
        val progressBar      = findViewById<ProgressBar>(R.id.pb_HistoryProfileImageProgress)
        val profileText      = findViewById<SabianCondensedText>(R.id.sct_HistoryProfileText)
        // The icon is built anew on each call; if create returns null, the holder is left with no
        // image.
        val icon             = VectorDrawableCompat.create(resources, R.drawable.vc_home_24dp, null)

        /*
         * visuals
         */
        profileText.text = currentWarehouse?.name
        // Tints the holder's icon with the app theme color.
        imageHolder.setColorFilter(resources.getColor(R.color.uwanjani_theme_color))
        imageHolder.setImageDrawable(icon)
        // After this runs, only the icon holder is visible, so the photo and loading spinner stay
        // hidden for a warehouse.
        profileImage.visibility = View.GONE
        progressBar.visibility = View.GONE
        imageHolder.visibility = View.VISIBLE
    }
}
