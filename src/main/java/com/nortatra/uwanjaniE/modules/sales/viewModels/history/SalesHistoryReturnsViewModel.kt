/*
 * Shows product sale returns, optionally narrowed to one return type passed in the launch bundle.
 * loadBundle reads the type ID, and initContent keeps only returns that record that type; the base
 * class calls initContent during initSalesParameters and snapshots the result. The filter applies
 * only if loadBundle has set the type before initContent runs. Queries run HistorySearcher over
 * the snapshot, and its results come back through the base class's onSearched.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.history

import android.app.Application
import android.os.Bundle
import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.dorbevan.utilities.tasks.search.SabianLinearDataSearcher
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistoryHelper
import com.nortatra.uwanjaniE.modules.sales.structures.history.ProductSaleReturnHistory
import com.nortatra.uwanjaniE.structures.ProductReturnType

class SalesHistoryReturnsViewModel @JvmOverloads constructor(
    app: Application,
    private val returns: ArrayList<ProductSaleReturnHistory> = SalesHistoryHelper.returns
) : SalesHistoryViewModel(app) {

    private lateinit var _searcher: HistorySearcher
    private var currentReturnType: ProductReturnType? = null

    override fun loadBundle(bundle: Bundle?): Boolean {
        // A false from the base class aborts loading and is passed on unchanged.
        if(!super.loadBundle(bundle)) return false
        // A missing key yields -1 and a null bundle yields null; both leave currentReturnType
        // unset, so every return is shown.
        val ID = bundle?.getLong("currentReturnTypeID", -1)

        if(ID == -1L) return true

        ID?.let {
            // Only the ID is filled in, so the later contains check matches by whatever equality
            // ProductReturnType defines for such a partial object.
            currentReturnType = ProductReturnType().apply {
                this.ID = it
            }
        }
        return true
    }

    override fun initSalesParameters() {
        _searcher = HistorySearcher(this)
        super.initSalesParameters()
    }

    override fun initContent() {
        // With no type filter this is the same returns list, not a copy.
        var content = returns
        // An item is kept only if its returns list is non-null, non-empty and contains the chosen
        // type; with type ID 3, an item whose returns hold type 3 stays, and one with an empty or
        // null list is dropped.
        currentReturnType?.let { type ->
            content = ArrayList(content.filter { item ->
                item.returns?.let { returns ->
                    return@filter returns.isNotEmpty() && returns.contains(type)
                }

                return@filter false
            })
        }

        _content.clear()
        _content.addAll(content)

    }

    override fun search(text: String) {
        // Searches the whole filtered snapshot each time.
        _searcher.search(_allContent, text)
    }

    private class HistorySearcher(listener: OnLinearDataSearchListener) :
        SabianLinearDataSearcher<ProductSaleReturnHistory>(ProductSaleReturnHistory::class.java, listener) {
        override fun getSearchCriteria(content: ProductSaleReturnHistory): Array<String?> {
            val product = content.product
            val sku = content.sku
            val category = product?.category
            val skuName = "${product?.description} ${sku?.name}"
            val customer = content.customer
            val region = customer?.region
            // createdOn is matched as text alongside the names; customer and region fall back to
            // an empty string when absent.
            val date = content.createdOn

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
