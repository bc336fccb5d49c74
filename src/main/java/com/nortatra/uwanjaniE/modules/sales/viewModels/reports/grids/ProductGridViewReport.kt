/*
 * Builds a five-column sales grid with one row per product. Returns and sales from the report are
 * merged and handed to ProductSalesPerformances. The resulting performances are grouped by
 * product, and each group is summed into a row. Running totals then feed a final Total row. The
 * header row is added first, so cells go in header, body, total order.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.reports.grids

import com.dorbevan.extensions.toPricePlainString
import com.dorbevan.modals.grid.SabianGridModalItem
import com.nortatra.uwanjani.viewModels.utilities.elements.GridListAlert
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistoryReport
import com.nortatra.uwanjaniE.modules.sales.structures.history.ProductSaleHistory
import com.nortatra.uwanjaniE.modules.sales.structures.history.ProductSalesPerformances

class ProductGridViewReport: ISalesGridViewReport {
    override fun load(report: SalesHistoryReport): GridListAlert {
        val rowsSpacing = 5

        val grid = GridListAlert("Sales Report", rowsSpacing)
                .addItem(SabianGridModalItem("Product", true, 12f))
                .addItem(SabianGridModalItem("Units Sold", true, 12f))
                .addItem(SabianGridModalItem("Amount (Exc VAT)", true, 12f))
                .addItem(SabianGridModalItem("VAT", true, 12f))
                .addItem(SabianGridModalItem("Amount (Incl VAT)", true, 12f))

        // Returns and sales go into one list, typed ProductSaleHistory, because
        // ProductSalesPerformances takes both kinds together.
        val history: ArrayList<ProductSaleHistory> = arrayListOf()
        history.addAll(report.returns)
        history.addAll(report.sales)

        val performances = ProductSalesPerformances(history).performances

        // groupBy keeps products in first-appearance order and folds several performances of one
        // product into a single row.
        val entries = performances.groupBy { it.product }
        var totalUnits = 0
        var totalExclusiveVAT = 0.00
        var totalVAT = 0.00
        var totalInclusiveVAT = 0.00

        entries.forEach { (product, allPerformances) ->
            val units = allPerformances.sumOf { it.totalUnits }
            val VAT = allPerformances.sumOf { it.VAT }
            val exclusive = allPerformances.sumOf { it.totalExclusiveVAT }
            val inclusive = allPerformances.sumOf { it.totalInclusiveVAT }

            grid
            .addItem(SabianGridModalItem(product.description, fontSize = 11f))
            .addItem(SabianGridModalItem(units.toString(), fontSize = 11f))
            .addItem(SabianGridModalItem(exclusive.toPricePlainString(), fontSize = 11f))
            .addItem(SabianGridModalItem(VAT.toPricePlainString(), fontSize = 11f))
            .addItem(SabianGridModalItem(inclusive.toPricePlainString(), fontSize = 11f))

            // Running totals add each row's sums, so the Total row equals the sum of the rows
            // shown; with no performances it shows zeros.
            totalUnits += units
            totalExclusiveVAT += exclusive
            totalVAT += VAT
            totalInclusiveVAT += inclusive
        }


        // Total cells use the same true flag and 12f size as the header, unlike the 11f product
        // rows.
        grid
            .addItem(SabianGridModalItem("Total", true, 12f))
            .addItem(SabianGridModalItem(totalUnits.toString(), true, 12f))
            .addItem(SabianGridModalItem(totalExclusiveVAT.toPricePlainString(), true, 12f))
            .addItem(SabianGridModalItem(totalVAT.toPricePlainString(), true, 12f))
            .addItem(SabianGridModalItem(totalInclusiveVAT.toPricePlainString(), true, 12f))

        return grid
    }
}
