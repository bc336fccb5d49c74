/*
 * Warehouse-scoped returns report: it uses the warehouse returns view model, draws the same
 * warehouse header as the warehouse summary screen, and opens a returns history list when a report
 * row is chosen. The history list is started with two extras, the current warehouse's ID under
 * "intentWarehouseID" and the chosen row's ID under "currentReturnTypeID". The warehouse is read
 * from the view model at the moment of the tap, so it must have loaded by then.
 */
package com.nortatra.uwanjaniE.modules.sales.activities.warehouse.reports

import android.content.Intent
import android.view.View
import android.widget.ProgressBar

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianFitImage
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.adapters.reports.ReportItem
import com.nortatra.uwanjaniE.modules.sales.activities.reports.SalesReturnsReportActivity
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.SalesReportSummaryViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesWarehouseViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.warehouse.reports.SalesWarehouseReturnsReportViewModel

class SalesWarehouseReturnsReportActivity : SalesReturnsReportActivity()
{
    /**
     * Declared with the parent's summary model type, but the instance is the warehouse returns
     * model.
     */
    override val viewModel: SalesReportSummaryViewModel by sabianViewModels<SalesWarehouseReturnsReportViewModel> { SalesWarehouseReturnsReportViewModel(application) }

    override fun openSingleReport(item: ReportItem) {
        val intent = Intent(this, SalesWarehouseHistoryReturnsListActivity::class.java)
        // The cast throws unless the view model implements ISalesWarehouseViewModel, and the !!
        // throws if no warehouse has loaded yet.
        intent.putExtra("intentWarehouseID", (viewModel as ISalesWarehouseViewModel)._currentWarehouse!!.ID)
        // The row's ID is passed under the return-type key, so each report row's ID is treated as
        // a return type ID.
        intent.putExtra("currentReturnTypeID", item.ID)
        startActivity(intent)
    }

    /*
     * methods
     */
    override fun initProfileHeader() {
        // Mirrors the warehouse summary header: the warehouse name beside a theme-tinted home
        // icon.
        val profileImage     = findViewById<SabianFitImage>(R.id.sfi_HistoryProfileImage)
        val imageHolder      = findViewById<SabianFitImage>(R.id.sfi_HistoryProfileImageHolder)
        val progressBar      = findViewById<ProgressBar>(R.id.pb_HistoryProfileImageProgress)
        val profileText      = findViewById<SabianCondensedText>(R.id.sct_HistoryProfileText)
        val icon             = VectorDrawableCompat.create(resources, R.drawable.vc_home_24dp, null)

        /*
         * visuals
         */
        profileText.text = currentWarehouse?.name
        imageHolder.setColorFilter(resources.getColor(R.color.uwanjani_theme_color))
        imageHolder.setImageDrawable(icon)
        profileImage.visibility = View.GONE
        progressBar.visibility = View.GONE
        // Leaves only the icon holder visible, hiding the photo and its spinner.
        imageHolder.visibility = View.VISIBLE
    }
}
