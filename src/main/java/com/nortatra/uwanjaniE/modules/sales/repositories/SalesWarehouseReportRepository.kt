/*
 * Keeps the parent's request, parsing and state posting but sends requests to the warehouse
 * history endpoint. It does this by building a loader whose url is overridden.
 */
package com.nortatra.uwanjaniE.modules.sales.repositories

import android.content.Context

class SalesWarehouseReportRepository constructor(context: Context) : SalesReportRepository(context) {
    override fun load(params: HashMap<String, String>) {
        WarehouseReportLoader(params).load(context)
    }

    private inner class WarehouseReportLoader constructor(params: HashMap<String, String>) : ReportLoader(params) {

        override val url: String
            get() = "https://apps.example/api/v1/enterprise/history/warehouse"
    }
}
