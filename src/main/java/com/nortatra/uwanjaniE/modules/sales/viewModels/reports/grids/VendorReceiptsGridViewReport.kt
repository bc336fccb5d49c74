/*
 * Builds a four-column grid of expected, received and variance amounts per customer from a sales
 * history report's receipts, ending with a bold total row. Each receipt adds one cell per column
 * in header order, so the cells fill the grid row by row, and running sums kept beside the rows
 * feed the final line.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.reports.grids

import com.dorbevan.extensions.toPricePlainString
import com.dorbevan.modals.grid.SabianGridModalItem
import com.nortatra.uwanjani.viewModels.utilities.elements.GridListAlert
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistoryReport

class VendorReceiptsGridViewReport:ISalesGridViewReport{

    override fun load(report: SalesHistoryReport): GridListAlert {
        // The header sets the cell order; with spanCount 4, every later row must add exactly four
        // cells in this order or all the following columns shift.
        val grid = GridListAlert("Received Amount Report", spanCount = 4)
            .addItem(SabianGridModalItem("Customer", true, 12f))
            .addItem(SabianGridModalItem("Expected Amount", true, 12f))
            .addItem(SabianGridModalItem("Received Amount", true, 12f))
            .addItem(SabianGridModalItem("Variance", true, 12f))
        val salesRecordItems = report.receipts
        var totalExpectedAmount = 0.0
        var totalReceivedAmount = 0.0
        var totalVariance = 0.0
        // When receipts is null the loop is skipped, so the grid holds just the header and a total
        // row built from the 0.0 starting sums.
        salesRecordItems?.forEach {
            //Table
            totalExpectedAmount += it.totalExpectedAmount
            totalReceivedAmount += it.totalReceivedAmount
            totalVariance += it.totalVarianceAbsolute
            grid.addItem(SabianGridModalItem(it.customer?.name, fontSize = 11f))
                .addItem(SabianGridModalItem(it.totalExpectedAmount.toPricePlainString(), fontSize = 11f))
                .addItem(SabianGridModalItem(it.totalReceivedAmount.toPricePlainString(), fontSize = 11f))
                .addItem(SabianGridModalItem(it.totalVariance.toPricePlainString(), fontSize = 11f))
        }
        // The totals are formatted only here, after the loop, from unrounded sums of the
        // per-receipt doubles.
        grid.addItem(SabianGridModalItem("Total", true, 11f))
            .addItem(SabianGridModalItem(totalExpectedAmount.toPricePlainString(), true, 12f))
            .addItem(SabianGridModalItem(totalReceivedAmount.toPricePlainString(), true, 12f))
            .addItem(SabianGridModalItem(totalVariance.toPricePlainString(), true, 12f))
        return grid
    }

}
