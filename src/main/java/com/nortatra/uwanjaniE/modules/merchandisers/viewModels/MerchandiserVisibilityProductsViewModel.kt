/*
 * Turns the POS materials of a usage data set into auditable list items for the current customer,
 * filters them by name, and marks an item as audited when its survey comes back. The init method
 * fills two lists on an IO coroutine: _allContent keeps every item, while _content holds what is
 * shown. The search method scans _allContent, and onSearched swaps the matches into _content.
 * Customer and drafts behaviour is delegated. initSalesParameters must run first, because it
 * creates the searcher, and init and select read _currentCustomer with !!.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.viewModels

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.dorbevan.utilities.tasks.search.SabianLinearDataSearcher
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.audits.models.ItemPOSAudit
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.repositories.ProductUsageDataRepository
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.audits.surveyables.SabianPOSMaterial
import com.nortatra.uwanjani.structures.data.OnlineSyncData
import com.nortatra.uwanjani.surveys.models.Survey
import com.nortatra.uwanjaniE.modules.merchandisers.structures.MerchandiserSelectPayload
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesCustomerViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesCustomerViewModelImpl
import com.nortatra.uwanjaniE.structures.UsageData
import kotlinx.coroutines.launch

class MerchandiserVisibilityProductsViewModel(
    app: Application,
    private val dataUsageRepository: ProductUsageDataRepository = ProductUsageDataRepository(app),
    customerViewModel: ISalesCustomerViewModel = SalesCustomerViewModelImpl(),
    draftsViewModelImpl: IMerchandiserDraftsViewModel = MerchandiserDraftsViewModelImpl(app)
) : SalesViewModel(app), ISalesCustomerViewModel by customerViewModel, IMerchandiserDraftsViewModel by draftsViewModelImpl, OnLinearDataSearchListener {

    /**
     * Calling search before initSalesParameters throws, because this lateinit field is not yet
     * set.
     */
    private lateinit var _searcher: ItemLinearSearch

    /**
     * The visible list, which a search narrows; _allContent stays the full list and is what search
     * scans.
     */
    internal val _content = ArrayList<Any>()
    internal val _allContent = ArrayList<Any>()

    val content = ViewModelData<ArrayList<Any>>()
    val search = StateLiveData<ArrayList<Any>>()

    val selected = ViewModelData<MerchandiserSelectPayload>()
    val updated = ViewModelData<List<Pair<Int, ItemPOSAudit>>>()

    val usageData: StateLiveData<OnlineSyncData>
        get() = this.dataUsageRepository.data

    @Throws(SabianException::class)
    override fun initSalesParameters() {
        super.initSalesParameters()

        // This view model is the listener, so search progress and results come back through
        // onSearching and onSearched.
        _searcher = ItemLinearSearch(this)

        initCustomer(bundle, this)
        initDrafts(this)
    }

    override fun onSalesParametersLoad() {
        super.onSalesParametersLoad()
        afterInitCustomer(this)
    }

    internal fun select(pos: SabianPOSMaterial) {
        val customer = _currentCustomer!!
        val payload = MerchandiserSelectPayload(customer, pos = pos)
        selected.postValue(payload)
    }

    fun init(data: UsageData) {
        val mats = data.posMaterials?.toList() ?: emptyList()

        // Both lists are cleared first, so calling init again replaces the items instead of
        // appending to them.
        val loadJob = viewModelScope.launch(ioDispatcher) {
            _content.clear()
            _allContent.clear()

            for (mat in mats) {
                val audit = ItemPOSAudit()
                audit.posMaterial = mat

                audit.addAction(
                    "Click To Audit",
                    { select(audit.posMaterial) },
                    R.drawable.vc_edit_white,
                    R.color.uwanjani_theme_color
                )

                // The tick shows whether this material already has an audit for the current
                // customer's outlet.
                val done = audit.posMaterial.hasAuditDoneFor(_currentCustomer!!.OutletID)
                audit.isChecked = done

                _content.add(audit)
                _allContent.add(audit)
            }
        }

        // The UI coroutine joins loadJob, so content is posted only after both lists are filled,
        // and it receives the _content list itself.
        viewModelScope.launch(uiDispatcher) {
            loadJob.join()
            content.postValue(_content)
        }
    }

    fun search(text: String) {
        _searcher.search(_allContent, text)
    }

    fun update(survey: Survey) {
        val list = mutableListOf<Pair<Int, ItemPOSAudit>>()

        val updateJob = viewModelScope.launch(ioDispatcher) {

            val pos = survey.skuID

            // Matches the survey's skuID against the material ID, and only the first match in the
            // visible list counts; with no match, an empty list is posted.
            val idx = _content.indexOfFirst { (it as? ItemPOSAudit)?.posMaterial?.ID == pos }

            if (idx > -1) {
                val item = _content[idx] as ItemPOSAudit
                item.isChecked = true
                _content[idx] = item

                var allIndex = _allContent.indexOf(item)

                if (allIndex > -1) {
                    _allContent[allIndex] = item
                }

                list.add(Pair(idx, item))
            }
        }

        // Each index points into the currently visible _content. For example, if a search left
        // three items and the surveyed one is second, the pair posted is (1, item).
        viewModelScope.launch(uiDispatcher) {
            updateJob.join()
            updated.postValue(list)
        }
    }

    fun loadUsageData() {
        this.dataUsageRepository.get(hashMapOf())
    }

    override fun onSearching() {
        search.postLoading()
    }

    /**
     * Only the search state is posted here; content is not posted again, though _content now holds
     * only the matches.
     */
    override fun onSearched(newList: ArrayList<Any>) {
        _content.clear()
        _content.addAll(newList)
        search.postSuccess(StateData.Response(_content))
    }

    private class ItemLinearSearch(listener: OnLinearDataSearchListener) :
        SabianLinearDataSearcher<ItemPOSAudit>(ItemPOSAudit::class.java, listener) {

        /**
         * Items are matched on their material name alone.
         */
        override fun getSearchCriteria(item: ItemPOSAudit): Array<String> {
            return arrayOf(item.posMaterial.name)
        }
    }

}
