/*
 * Rolls sale history records up into one performance row for each customer and product pair,
 * summing the units and the pre-tax, tax and total amounts. The constructor copies the given list
 * and builds the rows at once, so performances is filled only at construction and never rebuilt
 * when sales changes later.
 */
package com.nortatra.uwanjaniE.modules.sales.structures.history

import com.dorbevan.utilities.SabianUtilities

class ProductSalesPerformances (sales: ArrayList<ProductSaleHistory>) {

    var sales = arrayListOf<ProductSaleHistory>()
    var performances = arrayListOf<ProductSalePerformance>()

    init {
        this.sales.addAll(sales)
        build()
    }

    private fun build() {
        // Grouping relies on the equality of customer and then of product, and groupBy keeps the
        // order in which keys are first seen.
        val salesGroupByVendors  =  this.sales.groupBy { it.customer }
        salesGroupByVendors.forEach { (vendor, salesGroupByVendors) ->
           val salesGroupByProducts = salesGroupByVendors.groupBy { it.product }
            salesGroupByProducts.forEach { (product, salesOfVendorProduct) ->
               val totalUnits =  salesOfVendorProduct.fold(0) { acc: Int, it -> acc + it.totalSold  }
               val totalAmountExVAT =  salesOfVendorProduct.fold(0.0) { acc: Double, it -> acc + it.finalTotalPriceBeforeTax }
               val totalVAT =   salesOfVendorProduct.fold(0.0) { acc: Double, it -> acc + it.finalTotalTax }
               val totalIncVAT = salesOfVendorProduct.fold(0.0) { acc: Double, it -> acc +  it.finalTotalPrice }
                // The sums are rounded to two decimals only after each fold, not per sale, so
                // rounding error does not build up.
                val performance = ProductSalePerformance(vendor = vendor,
                    product = product, totalUnits=totalUnits, totalExclusiveVAT = SabianUtilities.roundOf(totalAmountExVAT, 2, true), VAT =  SabianUtilities.roundOf(totalVAT, 2, true),
                    totalInclusiveVAT = SabianUtilities.roundOf(totalIncVAT, 2, true))
                this.performances.add(performance)
            }
        }
    }
}
