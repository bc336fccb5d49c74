/*
 * Holds warehouses, a mutable sales total, lists of expense categories and payment types, and a
 * proceed flag, with defaults for every field except warehouses.
 */
package com.nortatra.uwanjaniE.modules.sales.structures.deposit

import com.nortatra.uwanjaniE.structures.ProductPaymentType
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.structures.expenses.ProductExpenseCategory

/**
 * Each instance gets its own new, empty, mutable lists by default.
 */
data class SalesExpenseNewPayload (val warehouses:List<WareHouse>,
                                   var totalSales:Double=0.0,
                                   val expenseCategories:ArrayList<ProductExpenseCategory> = arrayListOf(),
                                   val paymentTypes:ArrayList<ProductPaymentType> = arrayListOf(),
                                   val proceed:Boolean = true)
