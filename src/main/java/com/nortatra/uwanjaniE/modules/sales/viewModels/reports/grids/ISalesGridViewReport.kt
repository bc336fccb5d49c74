/*
 * Common contract for sales grid reports: load turns one SalesHistoryReport into a populated
 * GridListAlert.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.reports.grids

import com.nortatra.uwanjani.viewModels.utilities.elements.GridListAlert
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistoryReport

interface ISalesGridViewReport {
    fun load(report: SalesHistoryReport): GridListAlert
}
