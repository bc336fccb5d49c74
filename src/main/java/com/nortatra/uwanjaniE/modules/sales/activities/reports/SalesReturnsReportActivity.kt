/*
 * Shows the shared sales summary screen for returns. It swaps in a returns view model, titles the
 * bar "Returns", and opens the returns history list when a report row is picked. Both overrides
 * call the base version first and then add their own step.
 */
package com.nortatra.uwanjaniE.modules.sales.activities.reports

import android.content.Intent
import com.nortatra.uwanjani.viewModels.utilities.extensions.replace
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.adapters.reports.ReportItem
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistoryReturnsListActivity
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.SalesReportSummaryViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.SalesReturnsReportViewModel

open class SalesReturnsReportActivity : SalesReportSummaryActivity() {
    /**
     * Resolved only when viewModel is first read.
     */
    private val viewModelLazy: Lazy<SalesReturnsReportViewModel> = sabianViewModels {
        SalesReturnsReportViewModel(this.application)
    }

    override val viewModel: SalesReportSummaryViewModel get() = viewModelLazy.value

    override fun initMenu() {
        super.initMenu()
        supportActionBar?.title = "Returns"
    }

    override fun initViewModel() {
        super.initViewModel()

        viewModel.report.selected.replace(this){
            // The selection's second element is cast to ReportItem, so any other type there throws
            // ClassCastException.
            openSingleReport(it.second as ReportItem)
        }
    }

    protected open fun openSingleReport(item: ReportItem){
        val intent = Intent(this, SalesHistoryReturnsListActivity::class.java)
        // This key string must match the one the returns list screen reads.
        intent.putExtra("currentReturnTypeID", item.ID)
        startActivity(intent)
    }
}
