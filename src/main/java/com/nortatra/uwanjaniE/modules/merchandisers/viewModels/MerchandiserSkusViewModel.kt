/*
 * Builds a checkable, searchable and filterable list of audit items from product SKUs for the
 * current customer, and hands user choices to observers through LiveData fields. init fills
 * _allContent and _content on the IO dispatcher, then a UI-dispatcher coroutine waits for that job
 * before posting content. Search results arrive through onSearched, and the Filter inner class
 * also rebuilds _content from _allContent, so _allContent keeps the full set while _content holds
 * the current view. initSalesParameters must run before search, because it creates _searcher;
 * activity results then lead to the visibility-audit prompt or a refresh.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.viewModels

import android.app.Activity
import android.app.Application
import android.content.Intent

import androidx.lifecycle.viewModelScope

import com.dorbevan.extensions.toArrayList
import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.dorbevan.utilities.tasks.search.SabianLinearDataSearcher
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.audits.models.ItemProductAuditSurvey
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.outlets.AuditActivity
import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjani.structures.audits.SabianProductAuditSurvey
import com.nortatra.uwanjaniE.modules.merchandisers.activities.audits.MerchandiserAuditSurveySkuTabsActivity
import com.nortatra.uwanjaniE.modules.merchandisers.structures.MerchandiserSelectPayload
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesCustomerViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesCustomerViewModelImpl

import kotlinx.coroutines.launch

/**
 * Customer and drafts behaviour is delegated to the supplied implementations, and fresh defaults
 * are created when none are passed.
 */
class MerchandiserSkusViewModel(
        app: Application,
        customerViewModel: ISalesCustomerViewModel = SalesCustomerViewModelImpl(),
        draftsViewModelImpl: IMerchandiserDraftsViewModel = MerchandiserDraftsViewModelImpl(app)
) :
        SalesViewModel(app),
        ISalesCustomerViewModel by customerViewModel,
        IMerchandiserDraftsViewModel by draftsViewModelImpl,
        OnLinearDataSearchListener {

    /**
     * Being lateinit, calling search before initSalesParameters throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _searcher: ItemLinearSearch
    /**
     * Current visible list, written by init, onSearched and filterContent; content, search and
     * filter all post this same instance rather than a copy.
     */
    var _content: ArrayList<Any> = ArrayList()
    /**
     * Full unfiltered list that only init writes, so search and filter always start from every
     * item.
     */
    private var _allContent: ArrayList<Any> = ArrayList()
    /**
     * Distinct categories from the last init, used to build the filter options.
     */
    private var _categories: ArrayList<SabianProductCategory> = ArrayList()

    override fun initSalesParameters() {
        super.initSalesParameters()

        _searcher = ItemLinearSearch(this)

        initCustomer(bundle, this)

        initDrafts(this)
    }

    override fun onSalesParametersLoad() {
        super.onSalesParametersLoad()

        afterInitCustomer(this)
    }

    val content = ViewModelData<ArrayList<Any>>()
    val search = StateLiveData<ArrayList<Any>>()
    val selected = ViewModelData<MerchandiserSelectPayload>()
    val filter = Filter()
    val visibilityAudit = ViewModelData<MerchandiserSelectPayload>()
    val refresh = ViewModelData<Boolean>()

    companion object {
        // Sentinel ID for the "All Products" option, which filterContent treats as no filtering.
        private const val FILTER_ID_ALL = -1
    }

    internal fun select(audit: SabianProductAuditSurvey) {
        // Throws NullPointerException when no current customer is set.
        selected.postValue(MerchandiserSelectPayload(_currentCustomer!!, audit))
    }

    fun init(skus: List<SabianProductSku>) {

        viewModelScope.launch(ioDispatcher) {

            _content.clear()
            _allContent.clear()

            // groupBy keeps keys in first-seen order, e.g. SKUs in categories A, B, A give
            // categories [A, B].
            val categorizedSkus = skus.groupBy({ it.product.category }, { it })

            _categories = categorizedSkus.keys.toArrayList()

            skus.forEach {

                // The returned price is discarded here.
                it.getPriceFor(_currentCustomer)

                val item: ItemProductAuditSurvey =
                        ItemProductAuditSurvey().apply {
                            this.audit =
                                    SabianProductAuditSurvey().apply {
                                        setProductDetails(it.product, it)

                                    }
                            // Marks items whose audit is already done for this outlet; a null
                            // customer makes this coroutine fail.
                            this.isChecked = it.hasAuditDoneFor(_currentCustomer!!.OutletID)

                            // Each item gets one action, and tapping it posts the item's audit
                            // through select.
                            this.addAction(
                                    "Click To Audit",
                                    { item: ItemProductAuditSurvey ->
                                        select(item.audit)
                                    },
                                    R.drawable.vc_edit_white,
                                    R.color.uwanjani_theme_color
                            )

                        }
                _content.add(item)
                _allContent.add(item)

            }


        }.let { job ->

            viewModelScope.launch(uiDispatcher) {

                // Waiting on the build job ensures content is posted only after every item is
                // added.
                job.join()

                content.postValue(_content)

            }

        }

    }

    fun search(text: String) {

        // Searching always runs over the full list, so successive searches don't narrow earlier
        // results; progress comes back through onSearching and onSearched.
        _searcher.search(_allContent, text)

    }

    fun showVisibilityAudit() {

        visibilityAudit.postValue(MerchandiserSelectPayload(_currentCustomer!!, null))

    }

    fun refresh() {

        refresh.postValue(true)

    }

    /**
     * Yes opens the visibility audit, while No only requests a refresh.
     */
    private fun chooseVisibilityAudit() {

        alert(
                currentApplication.getString(R.string.confirm_visibility_audit_message),
                currentApplication.getString(R.string.confirm_visibility_audit_title),
                {
                    showVisibilityAudit()
                },
                {
                    refresh()
                },
                currentApplication.getString(R.string.confirm_yes),
                currentApplication.getString(R.string.confirm_no)
        )

    }

    override fun onSearching() {

        search.postLoading()

    }

    override fun onSearched(newList: ArrayList<Any>) {

        // Search results replace the current view, so an active category filter is not applied to
        // them.
        _content.clear()

        _content.addAll(newList)

        search.postSuccess(StateData.Response(_content))

    }

    override fun initResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.initResult(requestCode, resultCode, data)

        // Only a successful SKU audit leads to the visibility-audit prompt.
        if (requestCode == MerchandiserAuditSurveySkuTabsActivity.AUDIT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            chooseVisibilityAudit()
        }

        // This check ignores resultCode and runs independently of the one above.
        if (requestCode == AuditActivity.INTENT_AUDIT_COMPLETE) {
            refresh()
        }

    }

    inner class Filter {

        /**
         * Null means no category has been chosen, and filterContent then shows every item.
         */
        var selected: SabianProductCategory? = null
        var filter = StateLiveData<ArrayList<Any>>()

        private val _filterOptions: List<SabianListModal.ListItem>
            get() {

                // Options are rebuilt on each access, with "All Products" first and then the
                // stored categories.
                return arrayListOf<SabianProductCategory>().apply {
                    add(SabianProductCategory().apply {
                        ID = FILTER_ID_ALL
                        name = "All Products"
                    })

                    addAll(_categories)
                }
                        .map { SabianListModal.ListItem(it.ID, it.name).setValue(it) }

            }

        fun show() {
            this@MerchandiserSkusViewModel.listAlert("Filter", _filterOptions, true, {
                // The value set through setValue is cast back to the category.
                selected = it.value as SabianProductCategory
                filter()
            })
        }

        internal fun filter() {

            filter.postLoading()

            viewModelScope.launch(ioDispatcher) {

                this@Filter.filterContent()

            }.let { job ->

                viewModelScope.launch(uiDispatcher) {

                    job.join()

                    filter.postSuccess(StateData.Response(_content))

                }

            }

        }

        internal fun filterContent() {
            _content.clear()
            // A specific category keeps only items whose SKU category equals it, so non-audit
            // entries and items without a category are dropped.
            selected?.let { selected ->

                val filtered =
                        when {
                            // Choosing the option with ID -1 copies all items back into the view.
                            selected.ID == FILTER_ID_ALL -> _allContent
                            else -> _allContent.filter { (it as? ItemProductAuditSurvey)?.audit?.sku?.category?.equals(selected) ?: false }
                        }
                _content.addAll(filtered)
            } ?: run {
                _content.addAll(_allContent)
            }

        }

    }

    /**
     * Matches items by product and SKU text and reports results to the given listener.
     */
    private class ItemLinearSearch(listener: OnLinearDataSearchListener) : SabianLinearDataSearcher<ItemProductAuditSurvey>(ItemProductAuditSurvey::class.java, listener) {

        /**
         * Four strings are given per item: the description, the SKU name, the category name, and
         * the description and name joined by a space, with a missing part becoming empty, e.g.
         * "Milk 500ml".
         */
        override fun getSearchCriteria(item: ItemProductAuditSurvey): Array<String?> =
                arrayOf(*item.audit.run {
                    arrayOf(
                            product?.description,
                            sku?.name,
                            sku?.category?.name,
                            String.format("%s %s", product?.description ?: "", sku?.name ?: "")
                    )
                })

    }

}
