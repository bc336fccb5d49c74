/*
 * Lays out a six-column sales grid that nests subclass-defined groups under each vendor, with
 * optional per-vendor subtotal rows and a grand total. load merges returns and sales into
 * performances and filters them as SubjectGridViewReport does, then groups first by vendor and
 * then by groupBySelector, writing one row per vendor and group pair. A map of vendors already
 * written lets a vendor's name appear only on its first row. Unlike SubjectGridViewReport, figures
 * here are summed without rounding.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.reports.grids.defaults

import com.dorbevan.extensions.toPricePlainString
import com.dorbevan.modals.grid.SabianGridModalItem
import com.nortatra.uwanjani.viewModels.utilities.elements.GridListAlert
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistoryReport
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.structures.history.ProductSaleHistory
import com.nortatra.uwanjaniE.modules.sales.structures.history.ProductSalePerformance
import com.nortatra.uwanjaniE.modules.sales.structures.history.ProductSalesPerformances
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.grids.ISalesGridViewReport

abstract class VendorSubjectGridViewReport<T>:ISalesGridViewReport{

    abstract val groupBySelector:(ProductSalePerformance)->T
    abstract val row:(T)->String
    abstract val column:String
    /**
     * When true and more than one vendor is present, each vendor's rows end with a bold subtotal
     * row; with a single vendor the grand total alone is shown.
     */
    open val displayVendorTotalSummary:Boolean = true;

    open var filter:((ProductSalePerformance)->Boolean)? = null;

    override fun load(report: SalesHistoryReport): GridListAlert {
        val grid = GridListAlert("Sales Report", spanCount = 6)
            .addItem(SabianGridModalItem("Vendor", true, 9f))
            .addItem(SabianGridModalItem(column, true, 9f))
            .addItem(SabianGridModalItem("Units Sold", true, 9f))
            .addItem(SabianGridModalItem("Amount (Exc VAT)", true, 9f))
            .addItem(SabianGridModalItem("VAT", true, 9f))
            .addItem(SabianGridModalItem("Amount (Incl VAT)", true, 9f))
        val returns = report.returns
        val sales = report.sales
        val saleItems = ArrayList<ProductSaleHistory>().apply {
            addAll(returns)
            addAll(sales)
        }
        var performances = ProductSalesPerformances(saleItems).performances.toList();
        filter?.let {
            performances = performances.filter(it)
        }
        // Vendors are grouped by Customer equality, and the same keys index the vendors map below,
        // so equal customers share one block of rows.
        val vendorGroups = performances.groupBy { it.vendor }
        // Example: performances from two vendors give two keys, so oneVendor is false and
        // subtotals may appear; an empty list gives zero keys, also false, but then the loop adds
        // no rows.
        var oneVendor = 1 == vendorGroups.keys.size

        // Holds each vendor whose name has already been written, so that vendor's later rows get a
        // blank first cell.
        val vendors = HashMap<Customer, String>()
        var totalUnits = 0
        var totalVat = 0.0
        var totalExclusiveVat = 0.0
        var totalInclusiveVat = 0.0;

        vendorGroups.forEach { (vendor, vendorPerformances) ->
            val rows = HashMap<T, String>()
            vendorPerformances.groupBy(groupBySelector).forEach { (group, items) ->

                //Add vendor if vendor hasn't been row
                val name = if(vendors[vendor] != null) "" else vendor.name.also { vendors[vendor] = it}

                // For a vendor A with groups X and Y, the first cells come out as "A, X" and then
                // a blank vendor cell with "Y", since the name is recorded on its first row.
                val groupRow = if(rows[group] != null) "" else row(group).also { rows[group] = it }

                //Calculate Units for Group
                val units = items.sumOf { it.totalUnits };

                //Calculate Exclusive Vat for Group
                val exclusiveVAT = items.sumOf { it.totalExclusiveVAT };

                //Calculate Vat for Group
                val vat = items.sumOf { it.VAT };

                //Calculate Inclusive Vat for Group
                val inclusiveVAT = items.sumOf { it.totalInclusiveVAT };

                // The vendor cell is bold even when blank, and each row adds six cells to match
                // spanCount.
                grid.addItem(SabianGridModalItem(name, true, 9f))
                    .addItem(SabianGridModalItem(groupRow, fontSize = 9f))
                    .addItem(SabianGridModalItem(units.toString(), fontSize = 9f))
                    .addItem(SabianGridModalItem(exclusiveVAT.toPricePlainString(), fontSize = 9f))
                    .addItem(SabianGridModalItem(vat.toPricePlainString(), fontSize = 9f))
                    .addItem(SabianGridModalItem(inclusiveVAT.toPricePlainString(), fontSize = 9f))
            }

            //Calculate Units for Group
            val units = vendorPerformances.sumOf {
                it.totalUnits
            };

            // Subtotals are summed over all the vendor's performances; groupBy puts each
            // performance in exactly one group, so they match the sum of that vendor's group rows.
            val vat = vendorPerformances.sumOf { it.VAT };

            //Calculate Exclusive Vat for Group
            val exclusiveVAT = vendorPerformances.sumOf { it.totalExclusiveVAT };

            //Calculate Inclusive Vat for Group
            val inclusiveVAT = vendorPerformances.sumOf { it.totalInclusiveVAT };
            if(displayVendorTotalSummary && !oneVendor) {
                // The leading blank cell keeps the subtotal label under the group column.
                grid.addItem(SabianGridModalItem("", true, 9f))
                    .addItem(SabianGridModalItem("Total", true, 9f))
                    .addItem(SabianGridModalItem(units.toString(), true, 9f))
                    .addItem(SabianGridModalItem(exclusiveVAT.toPricePlainString(), true, 9f))
                    .addItem(SabianGridModalItem(vat.toPricePlainString(), true, 9f))
                    .addItem(SabianGridModalItem(inclusiveVAT.toPricePlainString(), true, 9f))
            }
            // Grand totals add up every vendor's subtotal whether or not the subtotal rows were
            // shown.
            totalUnits+=units;
            totalVat+=vat
            totalExclusiveVat+=exclusiveVAT
            totalInclusiveVat+=inclusiveVAT
            rows.clear()
        }
        vendors.clear()
        // The blank first cell lines Total up under the group column; this row is written even
        // when no performances remain, with all values at zero.
        grid.addItem(SabianGridModalItem("", true, 12f))
        grid.addItem(SabianGridModalItem("Total", true, 12f))
            .addItem(SabianGridModalItem(totalUnits.toString(), true, 12f))
            .addItem(SabianGridModalItem(totalExclusiveVat.toPricePlainString(), true, 12f))
            .addItem(SabianGridModalItem(totalVat.toPricePlainString(), true, 12f))
            .addItem(SabianGridModalItem(totalInclusiveVat.toPricePlainString(), true, 12f))
        return grid
    }

}
