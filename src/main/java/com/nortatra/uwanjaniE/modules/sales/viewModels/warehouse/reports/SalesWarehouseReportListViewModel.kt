/*
 * Builds the warehouse reports menu. It runs warehouse setup ahead of the parent's parameter
 * steps, then registers three dashboard entries: KPI, summary and returns. Each entry's
 * description names the warehouse term and the current warehouse. The class is open, so subclasses
 * can override these steps.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.warehouse.reports

import android.app.Application
import com.nortatra.uwanjaniE.adapters.dashboard.DashboardListItem
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.SalesReportListViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesWarehouseViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesWarehouseViewModelImpl

open class SalesWarehouseReportListViewModel(
    app: Application,
    salesWarehouseViewModelImpl: ISalesWarehouseViewModel = SalesWarehouseViewModelImpl()
) : SalesReportListViewModel(app),
    ISalesWarehouseViewModel by salesWarehouseViewModelImpl {

    override fun initSalesParameters() {
        initWarehouse(bundle, this)
        super.initSalesParameters()
    }

    override fun onSalesParametersLoad() {
        // Runs the post-load warehouse step before the parent's load handling, in the same order
        // as initSalesParameters.
        afterInitWarehouse(this)
        super.onSalesParametersLoad()
    }

    override fun initDashboardItems() {
        val warehouseTerm = terms.`_warehouseTerm`
        // This is null when no warehouse is selected, and String.format then prints the literal
        // text null inside the parentheses.
        val selectedWarehouseName = _currentWarehouse?.name

        // Keys kpi_reports, summary and returns are registered in that order. For example, with
        // term store and warehouse Main the description reads View KPI reports for the store
        // (Main).
        run {
            registerDashboardItem(
                "kpi_reports",
                DashboardListItem(
                    "KPI Reports",
                    String.format(
                        "View KPI reports for the %s (%s)",
                        warehouseTerm, selectedWarehouseName,
                    )
                )
            )
        }

        run {
            registerDashboardItem(
                "summary",
                DashboardListItem(
                    "Summary Reports",
                    String.format(
                        "View summary reports for the %s (%s)",
                        warehouseTerm, selectedWarehouseName,
                    )
                )
            )
        }

        run {
            registerDashboardItem(
                "returns",
                DashboardListItem(
                    "Returns Reports",
                    String.format(
                        "View return reports for the %s (%s)",
                        warehouseTerm, selectedWarehouseName,
                    )
                )
            )
        }
    }
}
