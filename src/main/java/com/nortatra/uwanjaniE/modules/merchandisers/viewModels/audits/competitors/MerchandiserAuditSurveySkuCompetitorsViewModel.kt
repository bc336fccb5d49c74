/*
 * Holds the competitor products for the SKU being surveyed in a merchandiser audit and keeps that
 * list in step as competitors are added, removed, surveyed or searched. Two lists are kept:
 * _allContent holds every competitor item and is what search runs over, while _content is the
 * shown list, which a search result replaces. Each change runs on the IO dispatcher while holding
 * the _allContent lock, then a UI coroutine joins that job and posts the changed (index, item)
 * pair to newItems, updateItems or deletedItems, followed by onStockChanged. Customer and SKU
 * context come from one shared SurveySkuContextViewModelImpl, set up in initSalesParameters and
 * completed in onSalesParametersLoad, which must come before init because competitors are filtered
 * by the current SKU and item settings read the current customer.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.competitors

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.viewModelScope

import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.dorbevan.utilities.tasks.search.SabianLinearDataSearcher
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.audits.models.ItemCompetitorProductSurvey
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.liveData.ViewModelEvent
import com.nortatra.uwanjani.repositories.ProductRepository
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianProduct
import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjani.structures.audits.surveyables.SabianProductCompetitorSurvey
import com.nortatra.uwanjani.structures.audits.surveyables.SabianProductSkuSurvey
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitorSummary
import com.nortatra.uwanjani.surveys.models.Survey
import com.nortatra.uwanjani.surveys.models.SurveyContextType
import com.nortatra.uwanjani.surveys.models.SurveyRespondent
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.adapters.stock.models.StockActionItem
import com.nortatra.uwanjaniE.modules.merchandisers.structures.MerchandiserNewPayload
import com.nortatra.uwanjaniE.modules.merchandisers.structures.MerchandiserSelectPayload
import com.nortatra.uwanjaniE.modules.merchandisers.structures.SurveySkuSelectPayload
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.sku.sources.ISurveySkuContextViewModel
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.sku.sources.SurveySkuContextViewModelImpl
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.CustomerActions
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesCustomerViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesCustomerViewModelImpl

import kotlinx.coroutines.launch

/**
 * View model listing the competitors of the current survey SKU during a merchandiser audit
 *
 */
open class MerchandiserAuditSurveySkuCompetitorsViewModel(app: Application,
                                                          private val competitorsRepository: ProductRepository = ProductRepository(app),
                                                          salesCustomerViewModelImpl: ISalesCustomerViewModel = SalesCustomerViewModelImpl(),
                                                          surveySkuViewModelImpl: SurveySkuContextViewModelImpl = SurveySkuContextViewModelImpl(salesCustomerViewModelImpl)) : SalesViewModel(app), ISalesCustomerViewModel by surveySkuViewModelImpl, ISurveySkuContextViewModel by surveySkuViewModelImpl, OnLinearDataSearchListener {

    /**
     * Created in initSalesParameters; a search before that throws because the lateinit is still
     * unset.
     */
    private lateinit var _searcher: ItemLinearSearch
    // Customer and sku context are both served by the survey sku implementation
    private val customerDelegate: ISalesCustomerViewModel = surveySkuViewModelImpl
    private val skuDelegate: ISurveySkuContextViewModel = surveySkuViewModelImpl

    /**
     * Shown list: new items go to its front, and after a search it holds only the matches, so
     * every index posted to observers is a position in this list.
     */
    internal val _content = ArrayList<Any>()
    /**
     * Full list that search filters from. New items are appended here, so after init its order is
     * the reverse of _content. It also serves as the lock for every list change.
     */
    internal val _allContent = ArrayList<Any>()
    protected var _categories = ArrayList<SabianProductCategory>()
    private var _competitors = listOf<SabianProductCompetitorSummary>()

    val content = ViewModelData<ArrayList<Any>>()
    val search = StateLiveData<ArrayList<Any>>()

    /**
     * Each of these carries (position in _content, item) pairs for the adapter to insert, refresh
     * or remove.
     */
    val newItems = ViewModelData<List<Pair<Int, ItemCompetitorProductSurvey>>>()
    val updateItems = ViewModelData<List<Pair<Int, ItemCompetitorProductSurvey>>>()
    val deletedItems = ViewModelData<List<Pair<Int, ItemCompetitorProductSurvey>>>()
    val onStockChanged = ViewModelEvent<ArrayList<Any>>()
    val selected = ViewModelEvent<MerchandiserSelectPayload>()
    val addNew = ViewModelEvent<MerchandiserNewPayload>()

    /**
     * Repository state for the create and delete requests made by registerCompetitor and
     * deleteCompetitor.
     */
    val competitorsData: StateLiveData<SabianProduct>
        get() = competitorsRepository.data

    override fun initSalesParameters() {
        super.initSalesParameters()
        // Reads the survey SKU context from the bundle through the shared implementation. The
        // searcher is built here as well, so it exists only after this method runs.
        initSurveyContext(bundle, this)
        _searcher = ItemLinearSearch(this)
    }

    override fun onSalesParametersLoad() {
        super.onSalesParametersLoad()
        afterInitSurveyContext(this)
    }

    /**
     * Rebuilds both lists from the given categories, replacing whatever an earlier call loaded.
     * The load runs on the IO dispatcher and records any exception instead of throwing it. The UI
     * coroutine waits for the load, then either reports a fatal error or posts _content.
     */
    fun init(categories: List<SabianProductCategory>) {
        var error: Exception? = null

        val load = viewModelScope.launch(ioDispatcher) {
            try { synchronized(_allContent) {
                _categories.clear()
                _categories.addAll(categories)
                _competitors = getCurrentSkuCompetitors(categories)
                _allContent.clear()
                _content.clear()
                // Added without the existence check, so competitors A, B, C end up as [A, B, C] in
                // _allContent and [C, B, A] in _content.
                for (comp in _competitors) {
                    addCompetitor(comp, false)
                }
            } } catch (e: Exception) {
                error = e
            }

        }

        viewModelScope.launch(uiDispatcher) {
            load.join()
            var err = error
            if (err != null) {
                fatalError(SabianException("Internal Error", err?.message ?: "Internal Error"))
                err.printStackTrace()
            } else {
                content.postValue(_content)
            }
        }
    }

    /**
     * Marks the surveyed competitor as done. If the respondent's ContextData is a
     * SabianProductCompetitorSurvey, the item equal to it is updated in both lists; otherwise the
     * item whose competitor ID equals survey.skuID is looked up in _content. Only the _content
     * position is posted, and nothing is posted when no item matches.
     */
    fun completeSurvey(respondent: SurveyRespondent, survey: Survey) {

        var finalComp: Pair<Int, ItemCompetitorProductSurvey>? = null

        val markAsDone = viewModelScope.launch(ioDispatcher) { synchronized(_allContent) {
            val compSur = respondent.getExtraData("ContextData")
            // Falls back to -1 when the extra is absent or not a Long, and -1 leaves the
            // competitor's ID and custom flag untouched.
            val compID = respondent.getExtraData("ContextID") as? Long ?: -1L

            if (compSur is SabianProductCompetitorSurvey) {
                finalComp = updateCompetitorList(compSur, _content, compID)
                updateCompetitorList(compSur, _allContent, compID)
            } else
                finalComp = markCompetitorAsCompleted(survey)
        } }

        viewModelScope.launch(uiDispatcher) {
            markAsDone.join()
            var comp = finalComp

            if (comp != null) {
                updateItems.postValue(listOf(comp))
                onStockChanged()
            }

        }
    }

    /**
     * Sends the current customer, the SKU and the categories given to init, so the screen can
     * create a new competitor.
     */
    open fun addNew() {
        addNew.postValue(MerchandiserNewPayload(_currentCustomer, _sku, _categories))
    }

    fun search(text: String) {
        // Always searches the full list, so a new query does not narrow an earlier result. Matches
        // arrive through onSearched.
        _searcher.search(_allContent, text)
    }

    /**
     * Adds or replaces one competitor and posts it as a new item at its _content position. With
     * checkIfExists true, an equal item that is already present is replaced in place instead of
     * duplicated.
     */
    fun addCompetitorItem(competitor: SabianProductCompetitorSummary, checkIfExists: Boolean = true) {
        var finalComp: Pair<Int, ItemCompetitorProductSurvey>? = null

        val add = viewModelScope.launch(ioDispatcher) {
            finalComp = synchronized(_allContent) { addCompetitor(competitor, checkIfExists) }
        }

        viewModelScope.launch(uiDispatcher) {
            add.join()
            var comp = finalComp

            if (comp != null) {
                newItems.postValue(listOf(comp))
                onStockChanged()
            }

        }
    }

    /**
     * Finds the item equal to one wrapping the given survey, using ItemCompetitorProductSurvey
     * equality, and marks it checked. Returns (index in the given list, item), or null when there
     * is no match.
     */
    internal fun updateCompetitorList(competitor: SabianProductCompetitorSurvey, list: ArrayList<Any>, contextID: Long = -1): Pair<Int, ItemCompetitorProductSurvey>? {
        val item = ItemCompetitorProductSurvey()
        item.competitor = competitor

        val index = list.indexOf(item)
        if (index > -1) {
            val survey = list[index] as ItemCompetitorProductSurvey
            survey.removeAction(StockActionItem("Remove")) //Can not be deleted from ready item
            // Skipped for the default -1, so a caller without a context ID changes only the
            // checked state and the actions.
            if (contextID != -1L) {
                survey.competitor.ID = contextID
                survey.competitor.isCustom = false // Mark as not custom anymore
            }
            survey.isChecked = true
            list[index] = survey
            return Pair(index, survey)
        }
        return null
    }

    /**
     * Matches in _content only, comparing competitor ID with survey.skuID, then writes the same
     * object back into _allContent if an equal item is found there. If a search has hidden the
     * item, nothing is marked and null is returned.
     */
    internal fun markCompetitorAsCompleted(survey: Survey): Pair<Int, ItemCompetitorProductSurvey>? {
        val compID = survey.skuID
        val index = _content.indexOfFirst { (it as? ItemCompetitorProductSurvey)?.competitor?.ID == compID }
        if (index != -1) {
            val comp = _content[index] as ItemCompetitorProductSurvey
            comp.isChecked = true
            _content[index] = comp

            val indexAll = _allContent.indexOf(comp)
            if (indexAll > -1)
                _allContent[indexAll] = comp

            return Pair(index, comp)
        }
        return null
    }

    /**
     * Wraps the summary in a new item with its actions and checked state, then places it in both
     * lists; it is called with the _allContent lock held. Without checkIfExists, the item is
     * appended to _allContent and put first in _content even if an equal one exists. With it, an
     * equal item is replaced at its index: a match at index 3 returns (3, item), and no match
     * inserts at the front and returns (0, item).
     */
    internal fun addCompetitor(competitor: SabianProductCompetitorSummary, checkIfExists: Boolean): Pair<Int, ItemCompetitorProductSurvey> {
        val item = ItemCompetitorProductSurvey()

        item.competitor = SabianProductCompetitorSurvey(competitor)

        setDefaultItemSettings(item)

        if (checkIfExists) {
            val allIndex = _allContent.indexOf(item)
            if (allIndex > -1)
                _allContent[allIndex] = item
            else
                _allContent.add(item)
        } else
            _allContent.add(item)

        var addIndex = 0

        if (checkIfExists) {
            val index = _content.indexOf(item)
            addIndex = if (index > -1)
                index.also { _content[index] = item }
            else {
                _content.add(0, item)
                0
            }
        } else
            _content.add(0, item)

        return Pair(addIndex, item)
    }

    /**
     * Treats the product as a competitor summary; the cast throws ClassCastException if it is not
     * one.
     */
    fun removeCompetitorItem(competitor: SabianProduct) {
        removeCompetitorItem(competitor as SabianProductCompetitorSummary)
    }

    fun removeCompetitorItem(competitor: SabianProductCompetitorSummary) {
        return removeCompetitorItem(SabianProductCompetitorSurvey(competitor))
    }

    /**
     * Runs like the other edits: an IO job under the lock, then the UI coroutine posts the removed
     * position as a deleted item.
     */
    private fun removeCompetitorItem(competitor: SabianProductCompetitorSurvey) {
        var finalComp: Pair<Int, ItemCompetitorProductSurvey>? = null

        val deleteJob = viewModelScope.launch(ioDispatcher) {
            finalComp = synchronized(_allContent) { removeCompetitor(competitor) }
        }

        viewModelScope.launch(uiDispatcher) {
            deleteJob.join()
            val comp = finalComp

            if (comp != null) {
                deletedItems.postValue(listOf(comp))
                onStockChanged()
            }
        }
    }

    /**
     * Removes the first equal item from _allContent and from _content. The returned pair holds the
     * probe item built here, not the stored one. It is null when the item is not in the shown
     * list, even if it was dropped from _allContent.
     */
    internal fun removeCompetitor(competitor: SabianProductCompetitorSurvey): Pair<Int, ItemCompetitorProductSurvey>? {
        val item = ItemCompetitorProductSurvey()
        item.competitor = competitor

        _allContent.remove(item)
        val index = _content.indexOf(item)

        if (index > -1) {
            _content.removeAt(index)
            return Pair(index, item)
        }
        return null
    }

    /**
     * Every item gets an action that opens the competitor activity. Only custom competitors also
     * get a Remove action, which asks for confirmation before calling deleteCompetitor. The
     * checked state reflects whether an audit is done for the current customer's outlet, so
     * _currentCustomer must be set or the !! throws.
     */
    private fun setDefaultItemSettings(item: ItemCompetitorProductSurvey) {

        item.addAction("Add Competitor Activity", { select(item) }, R.drawable.vc_edit_white, R.color.uwanjani_theme_color)

        if (item.competitor.isCustom())
            item.addAction("Remove", { alert("Are you sure", "Confirm", { deleteCompetitor(item.competitor) }, okayText = "Yes", cancelText = "No") },
                    R.drawable.vc_cancel_24dp, R.color.uwanjani_red_color)

        item.isChecked = item.competitor.hasAuditDoneFor(_currentCustomer!!.OutletID)
    }

    private fun select(item: ItemCompetitorProductSurvey) {
        selected.postValue(MerchandiserSelectPayload(_currentCustomer!!, competitor = item.competitor))
    }

    /**
     * Posts the deleting state and asks the repository to delete. The lists are not changed here;
     * removeCompetitorItem does that.
     */
    fun deleteCompetitor(competitor: SabianProductCompetitorSurvey) {
        competitorsData.postDeleting()
        competitorsRepository.delete(competitor = competitor)

    }

    /**
     * Posts the creating state before the repository request; the result arrives through
     * competitorsData.
     */
    fun registerCompetitor(competitor: SabianProductCompetitorSummary) {
        competitorsData.postCreating()
        competitorsRepository.post(competitor = competitor)
    }

    /**
     * Gathers, across all categories, the competitor summaries that pass isCompetitorValid; a
     * category with a null summary list adds nothing. Subclasses can override this or
     * isCompetitorValid to change which competitors are listed. It locks the view model itself,
     * which is a different lock from _allContent.
     */
    @Synchronized
    protected open fun getCurrentSkuCompetitors(categories: List<SabianProductCategory>): ArrayList<SabianProductCompetitorSummary> {

        val competitors = ArrayList<SabianProductCompetitorSummary>()
        for (category in categories) {
            val comp = (category.competitorSummariesList
                    ?: listOf()).filter { isCompetitorValid(it) }
            SabianUtilities.WriteLog("Found ${comp.size} summaries from category ${category.name}")
            competitors.addAll(comp)
        }
        return competitors

    }

    /**
     * Keeps only summaries whose skuID equals the current survey SKU's ID, so with no SKU set the
     * list is empty.
     */
    protected open fun isCompetitorValid(competitor: SabianProductCompetitorSummary): Boolean =
            (_sku != null && competitor.skuID == _sku!!.ID)

    /**
     * Posts the shown list itself, not a copy.
     */
    internal fun onStockChanged() {
        onStockChanged.postValue(_content)
    }

    override fun onSearching() {
        super.onSearching()
        search.postLoading()
    }

    /**
     * Replaces the shown list with the matches and posts it; _allContent stays whole for the next
     * search.
     */
    override fun onSearched(newList: ArrayList<Any>) {
        _content.clear()
        _content.addAll(newList)
        search.postSuccess(StateData.Response(_content))
    }

    private class ItemLinearSearch(listener: OnLinearDataSearchListener) : SabianLinearDataSearcher<ItemCompetitorProductSurvey>(ItemCompetitorProductSurvey::class.java, listener) {
        /**
         * An item matches on product name, SKU name, product category name or competitor
         * description; null fields are passed as null.
         */
        override fun getSearchCriteria(item: ItemCompetitorProductSurvey): Array<String?> {
            return arrayOf(item.competitor.product?.name, item.competitor.sku?.name,
                    item.competitor.product?.category?.name, item.competitor.description)
        }
    }

    /**
     * These explicit overrides forward the customer and SKU members to the same shared
     * implementation, so both this view model and the bundle setup read one state.
     */
    override fun afterInitCustomer(viewModel: SabianViewModel) {
        customerDelegate.afterInitCustomer(viewModel)
    }

    override fun afterInitSku(viewModel: SabianViewModel) {
        skuDelegate.afterInitSku(viewModel)
    }

    override fun afterInitSurveyContext(viewModel: SabianViewModel) {
        skuDelegate.afterInitSurveyContext(viewModel)
    }

    override fun afterLoadSku(viewModel: SabianViewModel) {
        skuDelegate.afterLoadSku(viewModel)
    }

    override var currentCustomer: ViewModelData<Customer>
        get() = customerDelegate.currentCustomer
        set(value) {
            customerDelegate.currentCustomer = value
        }
    override var customerActions: CustomerActions
        get() = customerDelegate.customerActions
        set(value) {
            customerDelegate.customerActions = value
        }
    override var hasCustomerContext: ViewModelData<Boolean>
        get() = customerDelegate.hasCustomerContext
        set(value) {
            customerDelegate.hasCustomerContext = value
        }
    override val sku: ViewModelData<SurveySkuSelectPayload>
        get() = skuDelegate.sku
    override val surveyContext: ViewModelData<SurveyContextType>
        get() = skuDelegate.surveyContext
    override var _currentCustomer: Customer?
        get() = customerDelegate._currentCustomer
        set(value) {
            customerDelegate._currentCustomer = value
        }
    override var _sku: SabianProductSkuSurvey?
        get() = skuDelegate._sku
        set(value) {
            skuDelegate._sku = value
        }
    override var _surveyContext: SurveyContextType?
        get() = skuDelegate._surveyContext
        set(value) {
            skuDelegate._surveyContext = value
        }

    override fun hasCustomerContext(): Boolean {
        return customerDelegate.hasCustomerContext()
    }

    override fun initSku(bundle: Bundle?, viewModel: SabianViewModel) {
        skuDelegate.initSku(bundle, viewModel)
    }

    override fun initSurveyContext(bundle: Bundle?, viewModel: SabianViewModel) {
        skuDelegate.initSurveyContext(bundle, viewModel)
    }

    override fun initCustomer(bundle: Bundle?, viewModel: SabianViewModel) {
        customerDelegate.initCustomer(bundle, viewModel)
    }

    override fun loadSku(sku: List<SabianProductSkuSurvey>) {
        skuDelegate.loadSku(sku)
    }

}
