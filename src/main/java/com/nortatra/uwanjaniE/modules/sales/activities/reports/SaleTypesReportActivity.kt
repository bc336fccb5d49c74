/*
 * Reuses the returns report screen for sale types: it supplies its own view model, sets the action
 * bar title to "Sales" after the parent menu setup, and opens a tapped row in the sales history
 * screen.
 */
package com.nortatra.uwanjaniE.modules.sales.activities.reports

import android.content.Intent
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.adapters.reports.ReportItem
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistorySellActivity
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.SaleTypesReportViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.SalesReportSummaryViewModel

class SaleTypesReportActivity : SalesReturnsReportActivity() {
    override val viewModel: SaleTypesReportViewModel by sabianViewModels { SaleTypesReportViewModel(application) }

    override fun initMenu() {
        super.initMenu()
        supportActionBar?.title = "Sales"
    }

    override fun openSingleReport(item: ReportItem) {
        val intent = Intent(this, SalesHistorySellActivity::class.java)
        // The tapped row's ID is sent under the currentSaleTypeID key.
        intent.putExtra("currentSaleTypeID", item.ID)
        startActivity(intent)
    }
}
