/*
 * Keeps the returns report view model's repository, parameter and validation flow but swaps in the
 * sale-types filter and report. Base methods read filter and report through these overrides, so
 * the sale-types pair is what gets validated, attached and initialized.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.reports

import android.app.Application

import com.nortatra.uwanjaniE.modules.sales.repositories.SalesReportRepository
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.filters.ISalesReportFilter
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.filters.SaleTypesReportFilter
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.reports.ISalesReport
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.reports.SaleTypesSalesReport

class SaleTypesReportViewModel(
    application: Application,
    repository: SalesReportRepository = SalesReportRepository(application)
) : SalesReturnsReportViewModel(application,repository) {
    override val filter: ISalesReportFilter = SaleTypesReportFilter()
    override val report: ISalesReport = SaleTypesSalesReport()
}
