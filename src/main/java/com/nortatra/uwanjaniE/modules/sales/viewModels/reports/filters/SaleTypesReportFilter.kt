/*
 * Keeps the summary filter's parameters and adds reportType "sales" to them.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.reports.filters

class SaleTypesReportFilter: SalesSummaryReportFilter() {
    override fun attachParameters(map: HashMap<String, String>) {
        super.attachParameters(map)

        map["reportType"] = "sales"
    }
}
