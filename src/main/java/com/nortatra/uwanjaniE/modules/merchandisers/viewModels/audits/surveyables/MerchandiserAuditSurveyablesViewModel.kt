/*
 * Turns a list of surveyable products into checkable list rows for the current customer, and lets
 * the screen search them, filter them by category and pick one to audit. Customer and draft
 * behaviour is delegated to the injected implementations. Those are set up in initSalesParameters
 * and finished in onSalesParametersLoad, which also creates the searcher that search relies on.
 * init builds rows under _listLock into both _allContent and _content, then posts them. Search and
 * Filter narrow _content from _allContent, and choosing a row posts a customer and product payload
 * through selected.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.surveyables

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.dorbevan.utilities.tasks.search.SabianLinearDataSearcher
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.audits.models.ItemSurveyableProduct
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.audits.surveyables.SabianProductCategorySurvey
import com.nortatra.uwanjani.structures.audits.surveyables.SurveyableProduct
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.merchandisers.activities.audits.MerchandiserAuditSurveyableProductTabsActivity
import com.nortatra.uwanjaniE.modules.merchandisers.structures.MerchandiserSelectPayload
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.IMerchandiserDraftsViewModel
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.MerchandiserDraftsViewModelImpl
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesCustomerViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesCustomerViewModelImpl
import kotlinx.coroutines.launch

open class MerchandiserAuditSurveyablesViewModel<S : SurveyableProduct>(
    app: Application,
    customerViewModel: ISalesCustomerViewModel = SalesCustomerViewModelImpl(),
    draftsViewModelImpl: IMerchandiserDraftsViewModel = MerchandiserDraftsViewModelImpl(app)
) : SalesViewModel(app),
    ISalesCustomerViewModel by customerViewModel,
    IMerchandiserDraftsViewModel by draftsViewModelImpl,
    OnLinearDataSearchListener {

    companion object {
        /**
         * The filter's "All" option is built with ID -1, and filterContent treats a selected
         * option whose surveyableID equals this as showing every row.
         */
        private const val FILTER_ID_ALL = -1L
    }

    /** @models */
    protected lateinit var _searcher: ItemLinearSearch
    /**
     * Rows currently shown, which search and filter may narrow.
     */
    protected var _content = ArrayList<Any>()
    /**
     * Every row built by init; search and filter always start from this full set.
     */
    protected var _allContent = ArrayList<Any>()
    protected var _categories = ArrayList<SurveyableProduct>()
    /**
     * Guards changes to the row lists made from the IO coroutines, the search callback and
     * filtering.
     */
    private val _listLock = Any()

    /** @liveData */
    val content = ViewModelData<ArrayList<Any>>()
    val search = StateLiveData<ArrayList<Any>>()
    val selected = ViewModelData<MerchandiserSelectPayload>()
    val refresh = ViewModelData<Boolean>()
    val filter = Filter()

    /** @init */
    @Throws(SabianException::class)
    override fun initSalesParameters() {
        super.initSalesParameters()
        // The view model is passed as listener, so onSearching and onSearched report back here.
        _searcher = ItemLinearSearch(this)
        initCustomer(bundle, this)
        initDrafts(this)
    }

    override fun onSalesParametersLoad() {
        super.onSalesParametersLoad()
        afterInitCustomer(this)
    }

    /** @logic */
    /**
     * Select product
     *
     * @param product Product
     */
    internal fun select(product: SurveyableProduct) {
        // A current customer must already be loaded; the non-null assertion throws otherwise.
        val customer = _currentCustomer!!
        selected.postValue(
            MerchandiserSelectPayload(customer, surveyableProduct = product)
        )
    }

    /**
     * Init
     *
     * @param list List<S> products
     */
    fun init(list: List<S>) {
        // Rows are built on the IO dispatcher, and the UI coroutine joins that job before posting,
        // so observers receive the finished list.
        val async = viewModelScope.launch(ioDispatcher) {
            synchronized(_listLock) {
                beforeProductsLoad(list)
                for (product in list) {
                    val model = ItemSurveyableProduct()
                    model.product = product
                    // A row starts checked when its product's survey is already done for the
                    // current customer.
                    model.isChecked = product.isSurveyableDoneFor(_currentCustomer!!)
                    // The action receives the tapped row and selects that row's product for
                    // auditing.
                    model.addAction("Click To Audit", {
                        val category = it.product!!
                        select(category)
                    }, R.drawable.vc_edit_white, R.color.uwanjani_theme_color)
                    _content.add(model)
                    _allContent.add(model)
                }
            }
        }
        viewModelScope.launch(uiDispatcher) {
            async.join()
            content.postValue(_content)
            afterProductsLoad(list)
        }
    }

    /**
     * Before Products Load, load required things here
     *
     * @param list List<S>
     */
    protected open fun beforeProductsLoad(list: List<S>) {
        // Clearing first means a repeated init replaces the rows instead of appending to them.
        _content.clear()
        _allContent.clear()
        _categories.clear()
        val categories = ArrayList<SabianProductCategorySurvey>()
        for (product in list) {
            val category = product.surveyableCategory
            category ?: continue
            categories.add(category)
        }
        // The set drops repeated categories by equality. For example, products in categories A, A
        // and none leave one entry, A.
        _categories.addAll(categories.toSet())
    }

    /**
     * Search
     *
     * @param text String query
     */
    fun search(text: String) {
        // Searches a copy taken under the lock, so the searcher works on a stable list while other
        // coroutines may change _allContent.
        _searcher.search(synchronized(_listLock) { ArrayList(_allContent) }, text)
    }

    /** Refresh */
    fun refresh() {
        refresh.postValue(true)
    }

    /** @overrides @callbacks */
    /*** Search Callbacks */
    override fun onSearching() {
        search.postLoading()
    }

    /**
     * Results replace only _content, leaving _allContent intact for the next search or filter.
     */
    override fun onSearched(newList: ArrayList<Any>) {
        synchronized(_listLock) {
            _content.clear()
            _content.addAll(newList)
        }
        search.postSuccess(StateData.Response(_content))
    }

    /** on Activity Result */
    override fun initResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.initResult(requestCode, resultCode, data)
        // Only an OK result from the audit tabs screen triggers a refresh; every other request
        // code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                MerchandiserAuditSurveyableProductTabsActivity.AUDIT_REQUEST_CODE -> {
                    refresh()
                }
            }
        }
    }

    /** @other inner */
    protected open fun afterProductsLoad(list: List<S>) {}

    /**
     * Inner class, so it reads and rewrites the outer view model's row lists and categories.
     */
    inner class Filter {
        /** @models */
        var selected: SurveyableProduct? = null

        /** @liveData */
        var filter = StateLiveData<ArrayList<Any>>()

        /** @logic */
        private fun getFilterOptions(): List<SabianListModal.ListItem> {
            // The synthetic "All" entry goes first, followed by the distinct categories gathered
            // in beforeProductsLoad.
            val categories = ArrayList<SurveyableProduct>()
            val all = SabianProductCategorySurvey()
            all.ID = -1
            all.name = "All"
            categories.add(all)
            categories.addAll(_categories)
            // Each option is labelled with its surveyable title and carries the product itself as
            // its value, which show casts back.
            return categories.map { SabianListModal.ListItem(it.surveyableID, it.surveyableTitle).setValue(it) }
        }

        /** Show */
        fun show() {
            val options = getFilterOptions()
            listAlert("Filter", options, true) {
                // Stores the chosen option before filtering, so filterContent reads it.
                selected = it.value as SurveyableProduct
                filter()
            }
        }

        /** Filter */
        internal fun filter() {
            // Filtering runs on the IO dispatcher under the lock, and the UI coroutine posts
            // _content only after that job finishes.
            filter.postLoading()
            val async = viewModelScope.launch(ioDispatcher) {
                synchronized(_listLock) { filterContent() }
            }
            viewModelScope.launch(uiDispatcher) {
                async.join()
                filter.postSuccess(StateData.Response(_content))
            }
        }

        /** content */
        internal fun filterContent() {
            // With no selection, every row is shown. Choosing category A keeps only rows whose
            // product category equals A, while "All" keeps every row.
            _content.clear()
            val selected = selected
            if (selected != null) {
                val all = selected.surveyableID == FILTER_ID_ALL
                val filtered = if (all) _allContent else _allContent.filter {
                    val item = it as? ItemSurveyableProduct
                    val category = item?.product?.surveyableCategory
                    category != null && category == selected
                }
                _content.addAll(filtered)
            } else {
                _content.addAll(_allContent)
            }
        }
    }

    /** @INNERS */
    protected class ItemLinearSearch(
        listener: OnLinearDataSearchListener
    ) : SabianLinearDataSearcher<ItemSurveyableProduct>(ItemSurveyableProduct::class.java, listener) {
        override fun getSearchCriteria(content: ItemSurveyableProduct): Array<String> {
            // Search matches on title and description; a row without a product throws here.
            val product = content.product!!
            return arrayOf(
                product.surveyableTitle,
                product.surveyableDescription
            )
        }
    }
}
