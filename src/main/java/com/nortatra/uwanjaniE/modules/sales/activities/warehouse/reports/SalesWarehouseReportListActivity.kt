/*
 * Warehouse report hub: a report list that ignores sales-person loads, titles itself with the
 * loaded warehouse's name and maps three dashboard keys to the warehouse KPI, summary and returns
 * screens. Each screen is started with the current warehouse's ID under "intentWarehouseID". That
 * ID is read from the view model when the key's action runs, not when it is registered.
 */
package com.nortatra.uwanjaniE.modules.sales.activities.warehouse.reports

import android.content.Intent

import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modules.sales.activities.reports.SalesReportListActivity
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.SalesReportListViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesWarehouseViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.warehouse.reports.SalesWarehouseReportListViewModel
import com.nortatra.uwanjaniE.structures.SalesPerson
import com.nortatra.uwanjaniE.structures.WareHouse

open class SalesWarehouseReportListActivity : SalesReportListActivity()
{
    /**
     * Declared with the parent's list model type, but the instance is always the warehouse report
     * list model.
     */
    override val viewModel: SalesReportListViewModel by sabianViewModels<SalesWarehouseReportListViewModel> { SalesWarehouseReportListViewModel(application) }

    /**
     * Left empty so the parent's sales-person handling is skipped on this screen.
     */
    override fun onCurrentSalesPersonLoad(user: SalesPerson?) { }
    override fun onCurrentWarehouseLoad(wareHouse: WareHouse?) {
        super.onCurrentWarehouseLoad(wareHouse)
        // A null warehouse shows as "Reports : (null)" because the nullable name is interpolated
        // directly.
        supportActionBar?.title = "Reports : (${wareHouse?.name})"
    }

    override fun initDashboardKeys() {
        // Unchecked cast: the view model must implement ISalesWarehouseViewModel, or this throws
        // ClassCastException.
        val model = viewModel as ISalesWarehouseViewModel

        registerDashboardKey("kpi_reports") {
            val intent = Intent(this, SalesWarehouseKPIReportActivity::class.java)
            // The !! throws if the key is tapped before a current warehouse has loaded.
            intent.putExtra("intentWarehouseID", model._currentWarehouse!!.ID)
            startActivity(intent)
        }
        registerDashboardKey("summary") {
            val intent = Intent(this, SalesWarehouseReportSummaryActivity::class.java)
            intent.putExtra("intentWarehouseID", model._currentWarehouse!!.ID)
            startActivity(intent)
        }
        registerDashboardKey("returns") {
            val intent = Intent(this, SalesWarehouseReturnsReportActivity::class.java)
            intent.putExtra("intentWarehouseID", model._currentWarehouse!!.ID)
            startActivity(intent)
        }
    }
}
