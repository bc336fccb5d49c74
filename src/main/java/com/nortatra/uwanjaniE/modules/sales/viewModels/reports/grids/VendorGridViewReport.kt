/*
 * Builds a five-column sales grid with one row per vendor. Returns and sales are merged and passed
 * to ProductSalesPerformances, whose performances are grouped by vendor. Each group is summed into
 * a row, and the running totals end the grid in a Total row. Header cells come first, so cells go
 * in header, body, total order.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.reports.grids

import com.dorbevan.extensions.toPricePlainString
import com.dorbevan.modals.grid.SabianGridModalItem
import com.nortatra.uwanjani.viewModels.utilities.elements.GridListAlert
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistoryReport
import com.nortatra.uwanjaniE.modules.sales.structures.history.ProductSaleHistory
import com.nortatra.uwanjaniE.modules.sales.structures.history.ProductSalesPerformances

class VendorGridViewReport: ISalesGridViewReport {
    override fun load(report: SalesHistoryReport): GridListAlert {
        val rowsSpacing = 5

        val grid = GridListAlert("Sales Report", rowsSpacing)
                .addItem(SabianGridModalItem("Vendor", true, 11f))
                .addItem(SabianGridModalItem("Units Sold", true, 11f))
                .addItem(SabianGridModalItem("Amount (Exc VAT)", true, 11f))
                .addItem(SabianGridModalItem("VAT", true, 11f))
                .addItem(SabianGridModalItem("Amount (Incl VAT)", true, 11f))

        // Returns and sales go into one list, typed ProductSaleHistory, because
        // ProductSalesPerformances takes both kinds together.
        val history: ArrayList<ProductSaleHistory> = arrayListOf()
        history.addAll(report.returns)
        history.addAll(report.sales)

        val performances = ProductSalesPerformances(history).performances

        // groupBy keeps vendors in first-appearance order and folds all performances of one
        // vendor, across products, into a single row.
        val entries = performances.groupBy { it.vendor }
        var totalUnits = 0
        var totalExclusiveVAT = 0.00
        var totalVAT = 0.00
        var totalInclusiveVAT = 0.00

        // The key named product is the vendor from groupBy, so the first cell shows the vendor's
        // name.
        entries.forEach { (product, allPerformances) ->
            val units = allPerformances.sumOf { it.totalUnits }
            val VAT = allPerformances.sumOf { it.VAT }
            val exclusive = allPerformances.sumOf { it.totalExclusiveVAT }
            val inclusive = allPerformances.sumOf { it.totalInclusiveVAT }

            grid
                .addItem(SabianGridModalItem(product.name, fontSize = 11f))
                .addItem(SabianGridModalItem(units.toString(), fontSize = 11f))
                .addItem(SabianGridModalItem(exclusive.toPricePlainString(), fontSize = 11f))
                .addItem(SabianGridModalItem(VAT.toPricePlainString(), fontSize = 11f))
                .addItem(SabianGridModalItem(inclusive.toPricePlainString(), fontSize = 11f))

            // Running totals add each row's sums; with no performances the Total row shows zero in
            // every column.
            totalUnits += units
            totalExclusiveVAT += exclusive
            totalVAT += VAT
            totalInclusiveVAT += inclusive
        }


        // Total cells use 12f, larger than this grid's 11f header and rows.
        grid
            .addItem(SabianGridModalItem("Total", true, 12f))
            .addItem(SabianGridModalItem(totalUnits.toString(), true, 12f))
            .addItem(SabianGridModalItem(totalExclusiveVAT.toPricePlainString(), true, 12f))
            .addItem(SabianGridModalItem(totalVAT.toPricePlainString(), true, 12f))
            .addItem(SabianGridModalItem(totalInclusiveVAT.toPricePlainString(), true, 12f))

        return grid
    }
}
