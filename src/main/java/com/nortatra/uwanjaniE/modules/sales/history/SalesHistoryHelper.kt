/*
 * Holds mutable, process-wide lists of sale histories, return histories and stock issues in a
 * companion object, so any caller can read or replace them.
 */
package com.nortatra.uwanjaniE.modules.sales.history

import com.nortatra.uwanjaniE.modules.sales.structures.SalesStockIssue
import com.nortatra.uwanjaniE.modules.sales.structures.history.ProductSaleHistory
import com.nortatra.uwanjaniE.modules.sales.structures.history.ProductSaleReturnHistory

class SalesHistoryHelper {
    companion object {

        var sales = ArrayList<ProductSaleHistory>()
        var returns = ArrayList<ProductSaleReturnHistory>()
        var issuedItems = ArrayList<SalesStockIssue>()

    }
}
