/*
 * Adds KPI report parameters, plus the chosen warehouse's ID when one is set, to the default sales
 * report filter's request map.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.warehouse.reports.filters

import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.filters.DefaultSalesReportFilter
import com.nortatra.uwanjaniE.structures.WareHouse

import java.util.HashMap

class SalesWarehouseKPISalesReportFilter : DefaultSalesReportFilter() {
    var selectedWarehouse: WareHouse? = null

    override fun attachParameters(map: HashMap<String, String>) {
        // Runs first so the keys below overwrite any same keys the base sets.
        super.attachParameters(map)
        map["loadOptions"] = "false"
        map["reportType"] = "kpi"
        // With no warehouse chosen, WarehouseID is left out.
        selectedWarehouse?.let { map["WarehouseID"] = it.ID.toString() }
    }
}
