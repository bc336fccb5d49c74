/*
 * A dashboard item selection handler that does nothing when invoked.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels

import com.nortatra.uwanjani.adapters.dashboard.models.DashboardItem

private object SalesMainViewModelUpdateTargetsIgnoreSelection : (DashboardItem) -> Unit {
    override fun invoke(p1: DashboardItem) {
    }

}
