/*
 * Reuses the sales reports screen logic for warehouses by supplying a warehouse report repository
 * in place of the parent's.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.warehouse

import android.app.Application
import com.nortatra.uwanjaniE.modules.sales.repositories.SalesReportRepository
import com.nortatra.uwanjaniE.modules.sales.repositories.SalesWarehouseReportRepository
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesReportsViewModel

class SalesWarehouseReportsViewModel(app: Application) : SalesReportsViewModel(app) {
    /**
     * Builds a new repository from the given application on each call.
     */
    override fun getRepository(app: Application): SalesReportRepository {
        return SalesWarehouseReportRepository(app)
    }
}
