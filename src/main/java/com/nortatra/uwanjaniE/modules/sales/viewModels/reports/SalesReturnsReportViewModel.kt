/*
 * Keeps the summary view model's loading and init flow but uses the returns filter and report.
 * Both properties stay open so subclasses can replace them again, as SaleTypesReportViewModel
 * does.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.reports

import android.app.Application

import com.nortatra.uwanjaniE.modules.sales.repositories.SalesReportRepository
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.filters.ISalesReportFilter
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.filters.SalesReturnReportFilter
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.reports.ISalesReport
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.reports.SalesReturnsSalesReport

open class SalesReturnsReportViewModel(
    application: Application,
    repository: SalesReportRepository = SalesReportRepository(application)
) : SalesReportSummaryViewModel(application,repository) {
    open override val filter: ISalesReportFilter = SalesReturnReportFilter()
    open override val report: ISalesReport = SalesReturnsSalesReport()
}
