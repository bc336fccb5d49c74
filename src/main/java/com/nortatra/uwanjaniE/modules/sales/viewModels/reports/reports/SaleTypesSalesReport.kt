/*
 * Builds one row per sale type showing the total quantity sold under that type in the current
 * sales history. Because alwaysRefreshContent is true, init(history) clears the rows before they
 * are rebuilt, and afterInit(history) publishes them.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.reports.reports

import com.nortatra.uwanjaniE.adapters.reports.ReportItem
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistory
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistoryHelper
import com.nortatra.uwanjaniE.modules.sales.structures.history.ProductSaleHistory
import com.nortatra.uwanjaniE.modules.sales.structures.history.ProductSaleReturnHistory
import com.nortatra.uwanjaniE.structures.ProductSaleType

class SaleTypesSalesReport : DefaultSalesSummaryReport() {

    override val alwaysRefreshContent = true

    override fun init(history: SalesHistory) {
        super.init(history)
        initReportItems()
    }

    private fun initReportItems() {
        val salesTypeSales = linkedMapOf<ProductSaleType, Int>()
        val sales = salesReport?.sales ?: run { arrayOf<ProductSaleHistory>() }
        val returns = salesReport?.returns ?: run { arrayOf<ProductSaleReturnHistory>() }

        // Sales and returns are also copied into fresh lists on the shared SalesHistoryHelper,
        // replacing whatever an earlier report stored there.
        SalesHistoryHelper.returns = ArrayList()
        SalesHistoryHelper.returns.addAll(returns)

        SalesHistoryHelper.sales = ArrayList()
        SalesHistoryHelper.sales.addAll(sales)

        val reportItems = arrayListOf<Any>()
        reportItems.addAll(sales)
        reportItems.addAll(returns)

        (this.history?.saleTypes ?: run { arrayOf<ProductSaleType>() }).let {
            // Sorting by descending ID and seeding every type with zero fixes the row order and
            // makes a type without sales show 0.
            if (it.size > 1)
                it.sortByDescending { t -> t.ID }

            it.forEach { types ->
                salesTypeSales[types] = 0
            }
        }

        // Only sales whose type was seeded above are counted. For example, totals of 3 and 5 under
        // one type give a row reading 8.
        reportItems.filter { (it as ProductSaleHistory).saleType != null }
            .filterIsInstance<ProductSaleHistory>()
            .forEach { sale ->
                salesTypeSales[sale.saleType]?.let { s ->
                    sale.saleType?.let { st ->
                        salesTypeSales[st] = s + sale.totalSold
                    }
                }
            }

        salesTypeSales.forEach { (saleType, totalSold) ->
            val item =
                ReportItem(totalSold.toString(), saleType.name)
                    .setID(saleType.ID)
                    .setKey(saleType.name)

            // Clicking a row posts its key and the row itself as the selection.
            item.setOnClickListener { select(item.key, item) }
            insertOption(item)
        }
    }
}
