/*
 * Lays out a five-column sales grid where a subclass decides how product performances are grouped
 * into rows and how each group is labelled. load merges the report's returns and sales, turns them
 * into performances through ProductSalesPerformances, applies the optional filter, then writes one
 * row per group in the order groupBy first meets each key, and a bold total row last. Subclasses
 * supply groupBySelector, row and column, and filter must be set before load runs to have any
 * effect.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.reports.grids.defaults

import com.dorbevan.extensions.toPricePlainString
import com.dorbevan.modals.grid.SabianGridModalItem
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.viewModels.utilities.elements.GridListAlert
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistoryReport
import com.nortatra.uwanjaniE.modules.sales.structures.history.ProductSaleHistory
import com.nortatra.uwanjaniE.modules.sales.structures.history.ProductSalePerformance
import com.nortatra.uwanjaniE.modules.sales.structures.history.ProductSalesPerformances
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.grids.ISalesGridViewReport

abstract class SubjectGridViewReport<T>:ISalesGridViewReport{

    /**
     * Performances whose keys are equal share a single row, so the key type's equals decides how
     * rows merge.
     */
    abstract val groupBySelector:(ProductSalePerformance)->T
    /**
     * Turns a group key into the text of that row's first cell.
     */
    abstract val row:(T)->String
    /**
     * Header text shown above the first column.
     */
    abstract val column:String

    /**
     * When null every performance is reported; otherwise only those for which it returns true are
     * grouped and totalled.
     */
    open var filter:((ProductSalePerformance)->Boolean)? = null;

    override fun load(report: SalesHistoryReport): GridListAlert {
        val grid = GridListAlert("Sales Report", spanCount = 5)
            .addItem(SabianGridModalItem(column, true, 12f))
            .addItem(SabianGridModalItem("Units Sold", true, 12f))
            .addItem(SabianGridModalItem("Amount (Exc VAT)", true, 12f))
            .addItem(SabianGridModalItem("VAT", true, 12f))
            .addItem(SabianGridModalItem("Amount (Incl VAT)", true, 12f))
        val returns = report.returns
        val sales = report.sales
        // Returns are added before sales, and both go into one list so ProductSalesPerformances
        // works on them together.
        val saleItems = ArrayList<ProductSaleHistory>().apply {
            addAll(returns)
            addAll(sales)
        }
        var performances = ProductSalesPerformances(saleItems).performances.toList();
        filter?.let {
            performances = performances.filter(it)
        }
        var totalUnits = 0;
        var totalVat = 0.0;
        var totalExclusiveVat = 0.0;
        var totalInclusiveVat = 0.0;

        performances.groupBy(groupBySelector).forEach { (group, items) ->

            //Calculate Units for Group
            val units = items.sumOf { it.totalUnits };

            //Calculate Vat for Group
            val vat = SabianUtilities.roundOf(items.sumOf { it.VAT }, 2, true);

            //Calculate Exclusive Vat for Group
            val exclusiveVAT = SabianUtilities.roundOf(items.sumOf { it.totalExclusiveVAT }, 2, true);

            //Calculate Inclusive Vat for Group
            val inclusiveVAT = SabianUtilities.roundOf(items.sumOf { it.totalInclusiveVAT }, 2, true);

            grid.addItem(SabianGridModalItem(row(group), fontSize = 11f))
                .addItem(SabianGridModalItem(units.toString(), fontSize = 11f))
                .addItem(SabianGridModalItem(exclusiveVAT.toPricePlainString(), fontSize = 11f))
                .addItem(SabianGridModalItem(vat.toPricePlainString(), fontSize = 11f))
                .addItem(SabianGridModalItem(inclusiveVAT.toPricePlainString(), fontSize = 11f))

            totalUnits+=units;
            totalVat+=vat
            totalExclusiveVat+=exclusiveVAT
            totalInclusiveVat+=inclusiveVAT

        }
        // If the filter or an empty report leaves no performances, only the header and this row of
        // zero totals appear.
        grid.addItem(SabianGridModalItem("Total", true, 12f))
            .addItem(SabianGridModalItem(totalUnits.toString(), true, 12f))
            .addItem(SabianGridModalItem(totalExclusiveVat.toPricePlainString(), true, 12f))
            .addItem(SabianGridModalItem(totalVat.toPricePlainString(), true, 12f))
            .addItem(SabianGridModalItem(totalInclusiveVat.toPricePlainString(), true, 12f))

        return grid
    }

}
