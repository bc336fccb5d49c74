/*
 * Builds one row per return type, showing the summed amount for that type across the current
 * history's returns. Because alwaysRefreshContent is true, the rows are rebuilt and republished
 * for every history.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.reports.reports

import com.nortatra.uwanjaniE.adapters.reports.ReportItem
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistory
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistoryHelper
import com.nortatra.uwanjaniE.modules.sales.structures.history.ProductSaleReturnHistory
import com.nortatra.uwanjaniE.structures.ProductReturnType

open class SalesReturnsSalesReport : DefaultSalesSummaryReport() {

    override val alwaysRefreshContent = true

    override fun init(history: SalesHistory) {
        super.init(history)
        initReportItems()
    }

    private fun initReportItems() {
        val returnTypeReturns = linkedMapOf<ProductReturnType, Int>()
        val returns = salesReport?.returns ?: run { arrayOf<ProductSaleReturnHistory>() }

        // Replaces the shared SalesHistoryHelper returns with this history's returns; the totals
        // below are read from that list.
        SalesHistoryHelper.returns = ArrayList()
        SalesHistoryHelper.returns.addAll(returns.toList())


        (this.history?.returnTypes ?: run { arrayOf<ProductReturnType>() }).let {
            if (it.size > 1)
                it.sortByDescending { t -> t.ID }
            it.forEach { types ->
                returnTypeReturns[types] = 0
            }
        }

        // Each entry of a return's list serves as both the map key and the amount added. Entries
        // not seeded from history.returnTypes are skipped.
        SalesHistoryHelper.returns.forEach { sale ->
            sale.returns?.forEach {
                returnTypeReturns[it]?.let { s ->
                    returnTypeReturns[it] = s + it.amount
                }
            }
        }

        // Each row uses the return type's title as its label and key, so clicking selects by
        // title.
        returnTypeReturns.forEach { (returnType, totalReturned) ->
            val item =
                ReportItem(totalReturned.toString(), returnType.title)
                    .setID(returnType.ID)
                    .setKey(returnType.title)

            item.setOnClickListener { select(item.key, item) }
            insertOption(item)
        }
    }
}
