/*
 * Warehouse variant of the sales returns report, using a SalesWarehouseReportRepository by
 * default. It keeps the same order as the summary and KPI warehouse view models: resolve the
 * warehouse, copy it into the returns filter, then let the parent initialise and load.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.warehouse.reports

import android.app.Application
import com.nortatra.uwanjaniE.modules.sales.repositories.SalesReportRepository
import com.nortatra.uwanjaniE.modules.sales.repositories.SalesWarehouseReportRepository
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.SalesReturnsReportViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.filters.SalesReturnReportFilter
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesWarehouseViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesWarehouseViewModelImpl

class SalesWarehouseReturnsReportViewModel(
    app: Application,
    repository: SalesReportRepository = SalesWarehouseReportRepository(app),
    salesWarehouseViewModelImpl: ISalesWarehouseViewModel = SalesWarehouseViewModelImpl()
) : SalesReturnsReportViewModel(app, repository),
    ISalesWarehouseViewModel by salesWarehouseViewModelImpl {

    override fun getParams(): HashMap<String, String> {
        val params = super.getParams()
        // Sent as true or false on every request. No WarehouseID key is added here.
        params["WarehouseContext"] = hasWarehouseContext().toString()
        return params
    }

    override fun initSalesParameters() {
        // The inherited filter must be a SalesReturnReportFilter, or the cast on the next line
        // throws. The warehouse assigned to it may be null if none was resolved.
        initWarehouse(bundle, this)
        (filter as SalesReturnReportFilter).selectedWarehouse = _currentWarehouse
        super.initSalesParameters()
    }

    override fun onSalesParametersLoad() {
        afterInitWarehouse(this)
        super.onSalesParametersLoad()
    }
}
