/*
 * Warehouse variant of the sales summary report. It puts the current warehouse into the inherited
 * summary filter and flags in each request whether a warehouse context exists. Warehouse setup
 * runs ahead of each parent step.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.warehouse.reports

import android.app.Application
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.SalesReportSummaryViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.filters.SalesSummaryReportFilter
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesWarehouseViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesWarehouseViewModelImpl

class SalesWarehouseReportSummaryViewModel(
    app: Application,
    salesWarehouseViewModelImpl: ISalesWarehouseViewModel = SalesWarehouseViewModelImpl()
) : SalesReportSummaryViewModel(app),
    ISalesWarehouseViewModel by salesWarehouseViewModelImpl {

    override fun getParams(): HashMap<String, String> {
        val params = super.getParams()
        // Unlike the KPI view model, only the context flag is sent here, never a WarehouseID.
        params["WarehouseContext"] = hasWarehouseContext().toString()
        return params
    }

    override fun initSalesParameters() {
        // The inherited filter must be a SalesSummaryReportFilter, or the cast on the next line
        // throws ClassCastException.
        initWarehouse(bundle, this)
        (filter as SalesSummaryReportFilter).selectedWarehouse = _currentWarehouse
        super.initSalesParameters()
    }

    override fun onSalesParametersLoad() {
        afterInitWarehouse(this)
        super.onSalesParametersLoad()
    }
}
