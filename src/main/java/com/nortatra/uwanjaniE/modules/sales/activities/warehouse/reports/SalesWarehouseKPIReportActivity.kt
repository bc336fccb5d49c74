/*
 * Warehouse KPI report screen: it keeps the warehouse summary screen's layout and header, swaps in
 * the KPI view model and retitles the action bar.
 */
package com.nortatra.uwanjaniE.modules.sales.activities.warehouse.reports

import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.SalesReportSummaryViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.warehouse.reports.SalesWarehouseKPIReportViewModel

class SalesWarehouseKPIReportActivity : SalesWarehouseReportSummaryActivity()
{
    override val viewModel: SalesReportSummaryViewModel by sabianViewModels<SalesWarehouseKPIReportViewModel> { SalesWarehouseKPIReportViewModel(application) }

    override fun initMenu() {
        super.initMenu()
        // Set after super.initMenu() so this title replaces any title the parent sets.
        supportActionBar?.title = "KPI Report"
    }
}
