/*
 * Builds a sectioned list of salespeople and customers and republishes it as the user filters by
 * section or searches. In that list each section is a header item followed by its entries. init()
 * must run first to create the two headers and the filter map. init(data) then fills them off the
 * UI thread and posts the combined list through content. Filter and search rewrites of the shared
 * _content list lock the same SearchSyncHandler monitor and report through the filter and search
 * state live data, while entry taps come back through the selection callbacks and are posted with
 * their position.
 */
package com.nortatra.uwanjaniE.modules.inventory.viewModels

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.adapters.section.SectionHeaderItem
import com.nortatra.uwanjaniE.modules.inventory.repositories.InventoryDataRepository
import com.nortatra.uwanjaniE.modules.inventory.structures.InventoryData
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.structures.SalesPerson
import com.nortatra.uwanjaniE.utilities.search.GroupDataSearcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class InventoryDataViewModel(app: Application) :
    SabianViewModel(app), OnLinearDataSearchListener, SalesPerson.OnSalesPersonSelectedListener, Customer.OnCustomerSelectListener {
    protected open var repository: InventoryDataRepository = InventoryDataRepository(app)
    /**
     * List handed to the UI, made of header items each followed by their entries; init(data),
     * filter and search sync all rebuild it in place.
     */
    private val _content = ArrayList<Any>()
    /**
     * Flat customers-then-salespeople list from the last init(data); searches always run against
     * it, so a search never starts from already filtered content.
     */
    private val _sourceContent = ArrayList<Any>()

    private val _customersList = ArrayList<Customer>()
    private val _salesPeopleList = ArrayList<SalesPerson>()
    private lateinit var _customerGroupItem : SectionHeaderItem
    private lateinit var _salesPersonGroupItem : SectionHeaderItem
    /**
     * Insertion order ("All", sales term, vendor term) fixes both the order of choices in the
     * filter dialog and the section order when no filter is set.
     */
    private val _filterGroupItems = LinkedHashMap<String, SectionHeaderItem?>()

    /**
     * Prefix put before the chosen filter name when filterTitle is posted by showFilterOptions.
     */
    private var _filterTitle = ""
    private var searcher: GroupDataSearcher? = null
    private val searchSyncHandler = SearchSyncHandler()

    // Changing the filter re-filters the content
    private var _currentFilter : SectionHeaderItem? = null
        set(newValue) {
            // filter is started with the new value before the backing field changes; filter reads
            // only its parameter, while search syncs read the field.
            filter(newValue)
            field = newValue
        }

    var content = ViewModelData<ArrayList<Any>>()
    var filter = StateLiveData<ArrayList<Any>>()
    var search = StateLiveData<ArrayList<Any>>()
    var filterTitle = ViewModelData<String>()
    val data : StateLiveData<InventoryData>
        get() = repository.data

    var selectedSalesPerson = MutableLiveData<Pair<Int, SalesPerson>>()
    var selectedCustomer = MutableLiveData<Pair<Int, Customer>>()

    override fun init() {
        super.init()
        searcher = GroupDataSearcher(this)
        // The headers are lateinit and init(data), filter and search sync all touch them, so
        // init() has to run before any of those.
        initGroupedItems()
    }

    fun setFilterTitle(title : String) {
        _filterTitle = title
        filterTitle.postValue(title)
    }

    fun init(data: InventoryData) {
        val itemsObtainment =
            viewModelScope.launch(ioDispatcher) {
                val customerItems = data.customers?.toList() ?: listOf()
                val salespersonItems = data.salesPeople?.toList() ?: listOf()

                // Rebuilt on every init(data), so a later search sees only the newest customers
                // and salespeople.
                _sourceContent.clear()
                _sourceContent.addAll(customerItems)
                _sourceContent.addAll(salespersonItems)

                // SalesPerson
                _content.clear()

                _salesPeopleList.clear()
                _salesPersonGroupItem.clearItems()
                _salesPeopleList.addAll(salespersonItems)
                _salesPeopleList.forEach {
                    it.onSalesPersonSelectedListener = this@InventoryDataViewModel
                    _salesPersonGroupItem.addItem(it)
                }
                // An empty section gets no header at all; here salespeople come before customers,
                // whereas search results put customers first.
                if(_salesPeopleList.isNotEmpty()){
                    _content.add(_salesPersonGroupItem)
                    _content.addAll(_salesPersonGroupItem.items)
                }

                // Customer
                _customersList.clear()
                _customerGroupItem.clearItems()
                _customersList.addAll(customerItems)
                _customersList.forEach {
                    it.onCustomerSelectListener = this@InventoryDataViewModel
                    _customerGroupItem.addItem(it)
                }
                if(_customersList.isNotEmpty()){
                    _content.add(_customerGroupItem)
                    _content.addAll(_customerGroupItem.items)
                }
            }

        viewModelScope.launch(uiDispatcher) {
            // Joining the IO job means content is posted only once the lists above are fully
            // rebuilt.
            itemsObtainment.join()

            content.postValue(_content)
        }
    }

    fun showFilterOptions(){
        listAlert(
            _currentFilter?.title ?: "All",
            _filterGroupItems.keys.toList().map {
                // Each filter key becomes a list entry, with the key's hash as its id and the key
                // itself as its value.
                SabianListModal.ListItem(it.hashCode(), it).setValue(it)
            }, true
        ){
            // The chosen title is looked up in the filter map; "All" maps to null, so it falls to
            // the run branch and clears the filter, as does any title missing from the map.
            _filterGroupItems[it.title]?.let { item ->
               _currentFilter = item
                filterTitle.postValue("${_filterTitle} ${it.title}")
            } ?: run {
                _currentFilter = null
                filterTitle.postValue("${_filterTitle} All")
            }
        }
    }

    private fun initGroupedItems(){
        // SalesPersons
        _salesPersonGroupItem = SectionHeaderItem(101L, terms._salesTerms)

        // Customers
        _customerGroupItem = SectionHeaderItem(102L, terms._vendorTerms)

        val salesTitle = terms._salesTerm
        val customerTitle = terms._vendorTerm

        // Stored as a null value so "All" appears as a choice without a matching header.
        _filterGroupItems[ "All"] = null
        _filterGroupItems[salesTitle] = _salesPersonGroupItem
        _filterGroupItems[customerTitle] = _customerGroupItem
    }

    private fun filter(newValue : SectionHeaderItem?) {
        var err: Throwable? = null

        filter.postLoading()

        val itemsObtainment =
            viewModelScope.launch(ioDispatcher) {
                try {
                    // syncSearchList is @Synchronized on the SearchSyncHandler instance, so this
                    // block and a search sync never rewrite _content at the same time.
                    synchronized(searchSyncHandler) {
                        newValue?.let {
                            _content.clear()
                            _content.add(it)
                            // Uses the group's current items; after a search these are only the
                            // matching entries, so filtering narrows search results.
                            _content.addAll(it.items)
                            SabianUtilities.WriteLog("We're good bruh")
                        } ?: run {
                            _content.clear()
                            // With no filter, non-empty groups are added in map order: with 2
                            // salespeople and 0 customers, content becomes [sales header, s1, s2].
                            _filterGroupItems.values.filterNotNull().forEach { group ->
                                if (group.items.isNotEmpty()) {
                                    _content.add(group)
                                    _content.addAll(group.items)
                                }
                            }
                        }
                    }

                } catch (e: Exception) {
                    // Kept for the UI coroutine, which reads it only after join, so the error or
                    // success is decided once the work has ended.
                    err = e
                }
            }

        viewModelScope.launch(uiDispatcher) {
            itemsObtainment.join()
            err?.let {
                filter.postError(StateData.Response(it))
            } ?: run {
                filter.postSuccess(StateData.Response(_content))
            }
        }
    }

    fun load(params: HashMap<String, String> = hashMapOf()) {
        attachUserParameters(params)

        // Results are not returned here; they arrive through data, which exposes the repository's
        // live data.
        repository.get(params)
    }

    fun search(query : String) {
       // Does nothing until init() has created the searcher.
       searcher?.search(_sourceContent, query)
    }

    override fun onSearching(){
        search.postLoading()
    }

    override fun onSearched(newList: ArrayList<Any>) {
        // Search results only pass through the handler, which regroups them and posts to search.
        searchSyncHandler.sync(newList)
    }

    override fun onSalesPersonSelect(salesPerson: SalesPerson, position: Int) {
        selectedSalesPerson.postValue(Pair(position, salesPerson))
    }

    override fun onCustomerSelect(customer: Customer, position: Int) {
        selectedCustomer.postValue(Pair(position, customer))
    }

    inner class SearchSyncHandler {
        var searchListJob: Job? = null
        var jobCompleted = false

        fun sync(list: ArrayList<Any>) {
            // Reset first so the UI coroutine below posts only if a job set it back to true.
            jobCompleted = false

            searchListJob?.let {
                // An older job that is still running is cancelled so that only the newest result
                // list is applied.
                if (it.isActive) {
                    it.cancel()
                }

                searchListJob = null
            }

            searchListJob = viewModelScope.launch(ioDispatcher) {
                syncSearchList(list)

                jobCompleted = true
            }

            viewModelScope.launch(uiDispatcher) {
                // Joins whatever job searchListJob holds when this runs, then posts the shared
                // _content rather than the raw result list.
                searchListJob?.join()
                if (jobCompleted) {
                    search.postSuccess(StateData.Response(_content))
                }
            }
        }

        @Synchronized
        private fun syncSearchList(list: ArrayList<Any>) {
            // Both groups' items are emptied even when the filter later excludes a section, so an
            // excluded group stays empty until the next sync.
            _content.clear()

            _customerGroupItem.items.clear()
            _customersList.clear()

            _salesPersonGroupItem.items.clear()
            _salesPeopleList.clear()

            list.forEach {entry ->
                when(entry){
                    is Customer -> {
                        _customersList.add(entry)
                    }

                    is SalesPerson -> {
                        _salesPeopleList.add(entry)
                    }
                }
            }

            // A section is kept only if it has matches and the filter is its header or unset: with
            // a customer filter, 2 customers and 3 salespeople, content becomes [customer header,
            // c1, c2].
            if(_customersList.isNotEmpty() && (_currentFilter == _customerGroupItem || _currentFilter == null)){
                _customersList.forEach {
                    _customerGroupItem.items.add(it)
                }
                _content.add(_customerGroupItem)
                _content.addAll(_customerGroupItem.items)
            }

            if(_salesPeopleList.isNotEmpty() && (_currentFilter == _salesPersonGroupItem || _currentFilter == null)){
                _salesPeopleList.forEach {
                    _salesPersonGroupItem.items.add(it)
                }
                _content.add(_salesPersonGroupItem)
                _content.addAll(_salesPersonGroupItem.items)
            }
        }
    }

}
