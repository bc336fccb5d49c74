/*
 * Merges sales and returns into one history list, tags each item with its kind, optionally narrows
 * the list to the sale type passed in the launch bundle, and orders it by createdOn, largest
 * first. The base class calls initContent during initSalesParameters and snapshots the outcome.
 * search runs HistorySearcher over that snapshot, and the matched fields include the kind's title
 * and the sale type name.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.history

import android.app.Application
import android.os.Bundle
import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.dorbevan.utilities.tasks.search.SabianLinearDataSearcher
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistoryHelper
import com.nortatra.uwanjaniE.modules.sales.structures.history.ProductSaleHistory
import com.nortatra.uwanjaniE.structures.ProductSaleType

class SalesHistorySaleTypesViewModel @JvmOverloads constructor(
    app: Application,
    val sales: List<ProductSaleHistory> = SalesHistoryHelper.sales,
    val returns: List<ProductSaleHistory> = SalesHistoryHelper.returns
) : SalesHistoryViewModel(app) {

    private lateinit var _searcher: HistorySearcher
    private var _currentSaleType: ProductSaleType? = null

    override fun loadBundle(bundle: Bundle?): Boolean {
        if(!super.loadBundle(bundle)) return false
        // An absent key gives -1 and a null bundle gives null; either leaves _currentSaleType
        // null, so no sale type filter is applied.
        val ID = bundle?.getLong("currentSaleTypeID", -1)

        if(ID == -1L) return true

        ID?.let {
            // Holds only the ID; initContent compares it with == against each item's saleType.
            _currentSaleType = ProductSaleType().apply {
                this.ID = it
            }
        }

        return true
    }

    override fun initSalesParameters() {
        _searcher = HistorySearcher(this)
         super.initSalesParameters()
    }

    override fun search(text: String) {
        _searcher.search(_allContent, text)
    }

    override fun initContent() {
        var content = ArrayList<ProductSaleHistory>()
        sales.forEach {
            // Sets type on the passed objects themselves, so the tag is visible to anything else
            // holding the same ProductSaleHistory instances.
            it.type = ProductSaleHistory.Type.SALE
            content.add(it)
        }

        returns.forEach {
            // Returns are tagged after sales, so an object present in both lists ends up tagged
            // RETURN.
            it.type = ProductSaleHistory.Type.RETURN
            content.add(it)
        }

        _currentSaleType?.let { t ->
            content = ArrayList(content.filter {
                // Items with a null saleType never equal t and are dropped.
                it.saleType == t
            })
        }

        _content.clear()
        _content.addAll(content)

        // The cast is needed because _content is typed ArrayList<Any>. createdOn is compared as
        // text in descending order, and a null createdOn sorts after every non-null one. Lists of
        // zero or one item are left unsorted.
        if(_content.size > 1) _content.sortByDescending { (it as ProductSaleHistory).createdOn }
    }

    private class HistorySearcher(listener: OnLinearDataSearchListener) :
        SabianLinearDataSearcher<ProductSaleHistory>(ProductSaleHistory::class.java, listener) {
        override fun getSearchCriteria(content: ProductSaleHistory): Array<String?> {
            val product = content.product
            val sku = content.sku
            val category = product?.category
            val skuName = "${product?.description} ${sku?.name}"
            val customer = content.customer
            val region = customer?.region
            // The kind set in initContent, so a query matching a kind's title selects the items of
            // that kind.
            val type = content.type
            val date = content.createdOn

            val saleType = content.saleType

            return arrayOf(
                product?.name,
                product?.description,
                sku?.name,
                category?.name,
                skuName,
                customer?.name ?: "",
                type?.getTitle() ?: "",
                region?.name ?: "",
                saleType?.name ?: "",
                date
            )
        }
    }
}
