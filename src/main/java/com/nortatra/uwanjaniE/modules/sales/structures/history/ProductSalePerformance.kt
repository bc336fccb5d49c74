/*
 * Holds one vendor-and-product total: units sold, and the amounts before VAT, the VAT and the
 * amounts after VAT, all mutable.
 */
package com.nortatra.uwanjaniE.modules.sales.structures.history

import com.nortatra.uwanjani.structures.SabianProduct
import com.nortatra.uwanjaniE.modules.sales.structures.Customer

data class ProductSalePerformance(

    var vendor: Customer, var product: SabianProduct, var totalUnits:Int,
    var totalExclusiveVAT: Double, var VAT: Double, var totalInclusiveVAT: Double)
