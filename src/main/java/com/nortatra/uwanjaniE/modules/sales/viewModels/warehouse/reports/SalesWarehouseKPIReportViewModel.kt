/*
 * Drives the warehouse KPI report screen. It reuses the summary report flow but plugs in the KPI
 * report and filter, and uses a warehouse report repository by default. Warehouse handling is
 * delegated to the ISalesWarehouseViewModel implementation, and its setup runs before the parent's
 * steps so that the filter and request parameters see the selected warehouse.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.warehouse.reports

import android.app.Application
import com.nortatra.uwanjaniE.modules.sales.repositories.SalesWarehouseReportRepository
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.SalesReportSummaryViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.filters.ISalesReportFilter
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.reports.ISalesReport
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesWarehouseViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesWarehouseViewModelImpl
import com.nortatra.uwanjaniE.modules.sales.viewModels.warehouse.reports.filters.SalesWarehouseKPISalesReportFilter
import com.nortatra.uwanjaniE.modules.sales.viewModels.warehouse.reports.reports.SalesWarehouseKPISalesReport

class SalesWarehouseKPIReportViewModel(
    app: Application,
    repository: SalesWarehouseReportRepository = SalesWarehouseReportRepository(app),
    salesWarehouseViewModelImpl: ISalesWarehouseViewModel = SalesWarehouseViewModelImpl()
) : SalesReportSummaryViewModel(app, repository),
    ISalesWarehouseViewModel by salesWarehouseViewModelImpl {
    override val report: ISalesReport = SalesWarehouseKPISalesReport()
    override val filter: ISalesReportFilter = SalesWarehouseKPISalesReportFilter()

    override fun getParams(): HashMap<String, String> {
        val params = super.getParams()
        // The context flag is always sent, as "true" or "false". WarehouseID is added only when a
        // warehouse is selected, so with no warehouse the request has no ID key at all.
        params["WarehouseContext"] = hasWarehouseContext().toString()
        _currentWarehouse?.let {
            params["WarehouseID"] = it.ID.toString()
        }
        return params
    }

    override fun initSalesParameters() {
        // This must come before the filter assignment and the super call. Otherwise the filter
        // would get the warehouse value from before initWarehouse ran.
        initWarehouse(bundle, this)
        (filter as SalesWarehouseKPISalesReportFilter).selectedWarehouse = _currentWarehouse
        super.initSalesParameters()
    }

    override fun onSalesParametersLoad() {
        afterInitWarehouse(this)
        super.onSalesParametersLoad()
    }
}
