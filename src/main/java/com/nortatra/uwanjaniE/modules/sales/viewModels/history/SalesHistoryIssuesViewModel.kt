/*
 * Shows issued stock items in the sales history and filters them by free text. The base class
 * calls initContent during initSalesParameters to fill the shown list and take a snapshot of it.
 * search then hands that snapshot and the query to ItemSearcher, and the matches come back through
 * the base class's onSearched.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.history

import android.app.Application
import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.dorbevan.utilities.tasks.search.SabianLinearDataSearcher
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistoryHelper
import com.nortatra.uwanjaniE.modules.sales.structures.SalesStockIssue

class SalesHistoryIssuesViewModel @JvmOverloads constructor(
    app: Application,
    private val issues: List<SalesStockIssue> = SalesHistoryHelper.issuedItems
) : SalesHistoryViewModel(app) {

    private lateinit var _searcher: ItemSearcher


    override fun initSalesParameters() {
        // Assigned before super runs so the searcher is ready once the base class finishes its
        // setup; reading this lateinit field while unassigned throws.
        _searcher = ItemSearcher(this)
        super.initSalesParameters()
    }

    override fun initContent() {
        _content.clear()
        // No filtering here: every issue is shown, in the order of the issues list.
        _content.addAll(issues)
    }

    override fun search(text: String) {
        // Always searches the full snapshot, not the current results, so each new query starts
        // again from every issue.
        _searcher.search(_allContent, text)
    }


    private class ItemSearcher(listener: OnLinearDataSearchListener) :
        SabianLinearDataSearcher<SalesStockIssue>(SalesStockIssue::class.java, listener) {
        override fun getSearchCriteria(st: SalesStockIssue): Array<String?> {
            val product = st.product
            val sku = st.sku
            val category = product?.category
            // Joins description and SKU name so a query spanning both can match as one string.
            val skuName = "${product?.description} ${sku?.name}"
            val customer = st.customer
            val region = customer?.region
            val date = st.createdOn

            return arrayOf(
                product?.name,
                product?.description,
                sku?.name,
                category?.name,
                skuName,
                customer?.name ?: "",
                region?.name ?: "",
                date
                )
        }
    }
}
