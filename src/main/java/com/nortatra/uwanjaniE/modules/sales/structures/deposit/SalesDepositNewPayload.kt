/*
 * Holds warehouses, a mutable sales total that starts at zero, and a proceed flag that defaults to
 * true.
 */
package com.nortatra.uwanjaniE.modules.sales.structures.deposit

import com.nortatra.uwanjaniE.structures.WareHouse

data class SalesDepositNewPayload (val warehouses:List<WareHouse>,
                                   var totalSales:Double=0.0,
                                   val proceed:Boolean = true)
