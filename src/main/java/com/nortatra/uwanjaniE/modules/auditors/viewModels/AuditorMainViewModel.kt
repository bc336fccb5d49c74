/*
 * Builds and publishes a grouped list for an auditor's home screen: factories, then warehouses,
 * then sales people, each group led by a section header and left out when empty. Loaded HomeData
 * is also flattened into _sourceContent for searching, and each GroupDataSearcher result is
 * regrouped by SearchSyncHandler into the same _content list and posted to search. Both rebuilds
 * run on ioDispatcher and lock the searchSyncHandler object, and every publish copies _content
 * under that lock. init() must run before init(data) or search, because it creates the header
 * items and the searcher.
 */
package com.nortatra.uwanjaniE.modules.auditors.viewModels

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dorbevan.extensions.toArrayList
import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.adapters.section.SectionHeaderItem
import com.nortatra.uwanjaniE.helpers.EnterpriseHelper
import com.nortatra.uwanjaniE.modules.auditors.helpers.AuditorHelper
import com.nortatra.uwanjaniE.modules.auditors.repositories.AuditorMainRepository
import com.nortatra.uwanjaniE.structures.Factory
import com.nortatra.uwanjaniE.structures.SalesPerson
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.structures.json.HomeData
import com.nortatra.uwanjaniE.utilities.search.GroupDataSearcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AuditorMainViewModel(app: Application): SabianViewModel(app), WareHouse.OnWarehouseListSelectListener,
    Factory.OnFactoryListSelectListener, SalesPerson.OnSalesPersonSelectedListener, OnLinearDataSearchListener {

    private val repository = AuditorMainRepository(app)

    /**
     * The grouped list: each non-empty group's header followed by its items. It is shared by the
     * load rebuild and the search rebuild, so it is only touched while holding the
     * searchSyncHandler lock.
     */
    private val _content = arrayListOf<Any>()

    /**
     * Raw arrays from the last HomeData passed to init(data); null is treated as an empty group.
     */
    private var _warehouses: Array<WareHouse>? = null
    private var _factories: Array<Factory>? = null
    private var _salesPeople: Array<SalesPerson>? = null

    /**
     * Flat list of items only, with no headers, in factory, warehouse, sales person order;
     * searches run over this list.
     */
    private var _sourceContent = arrayListOf<Any>()
    /**
     * Per-type lists behind the current groups. They are refilled from HomeData on load and from
     * the matches on each search.
     */
    private var _searchFactories = arrayListOf<Factory>()
    private var _searchWarehouses = arrayListOf<WareHouse>()
    private var _searchSalesPeople = arrayListOf<SalesPerson>()

    private val _warehouseTitle: String by lazy { terms._warehouseTerms }
    private val _factoryTitle: String by lazy { terms._factoryTerms }
    private val _salesPersonTitle: String by lazy { terms._salesTerms }

    /**
     * Created in init(); using them before that throws because they are lateinit.
     */
    private lateinit var _factoryGroupItem: SectionHeaderItem
    private lateinit var _warehouseGroupItem: SectionHeaderItem
    private lateinit var _salesGroupItem: SectionHeaderItem

    private var searcher: GroupDataSearcher? = null
    private var searchSyncHandler = SearchSyncHandler()

    /**
     * Holds a copy of _content, so later search rebuilds never change a posted list.
     */
    var content = MutableLiveData<ArrayList<Any>>()
    /**
     * Receives loading when a search starts and success with a grouped copy of _content when the
     * rebuild finishes.
     */
    var search = StateLiveData<ArrayList<Any>>()
    /**
     * Each selection is posted as (position, item) as reported by the item's listener callback.
     */
    var selectedWarehouse = MutableLiveData<Pair<Int, WareHouse>>()
    var selectedFactory = MutableLiveData<Pair<Int, Factory>>()
    var selectedSalesPerson = MutableLiveData<Pair<Int, SalesPerson>>()

    fun getData() = repository.data

    /**
     * Header items get distinct ids (101, 102, 103), and the searcher reports back to this view
     * model.
     */
    override fun init() {
        super.init()
        EnterpriseHelper.init()
        AuditorHelper.init()

        _warehouseGroupItem = SectionHeaderItem(101, _warehouseTitle)
        _factoryGroupItem = SectionHeaderItem(102, _factoryTitle)
        _salesGroupItem = SectionHeaderItem(103, _salesPersonTitle)

        searcher = GroupDataSearcher(this)
    }

    fun init(data: HomeData) {

        // The rebuild holds the lock for its whole run, so a search rebuild cannot interleave with
        // it.
        val job = viewModelScope.launch(ioDispatcher) { synchronized(searchSyncHandler) {

            initCurrentUser()
            _warehouses = data.wareHouses
            _factories = data.factories
            _salesPeople = data.salesPeople

            _content.clear()
            // A fresh list is assigned instead of clearing the old one, so a list already handed
            // to searcher.search is not changed underneath it.
            _sourceContent = arrayListOf()

            _factoryGroupItem.clearItems()
            _searchFactories = _factories?.toArrayList() ?: arrayListOf()

            // A header is only added when its group has items, so an empty group adds nothing to
            // the list.
            if(_searchFactories.isNotEmpty()) {
                _searchFactories.forEach {
                    // Registers this view model so a tap on the item reaches onFactorySelect.
                    it.onFactoryListSelectListener = this@AuditorMainViewModel
                    _factoryGroupItem.addItem(it)
                }

                _content.add(_factoryGroupItem)
                _content.addAll(_factoryGroupItem.items)
            }

            _warehouseGroupItem.clearItems()
            _searchWarehouses = _warehouses?.toArrayList() ?: arrayListOf()

            if(_searchWarehouses.isNotEmpty()) {
                _searchWarehouses.forEach {
                    it.onWarehouseListSelectListener = this@AuditorMainViewModel
                    _warehouseGroupItem.addItem(it)
                }

                _content.add(_warehouseGroupItem)
                _content.addAll(_warehouseGroupItem.items)
            }

            _salesGroupItem.clearItems()
            _searchSalesPeople = _salesPeople?.toArrayList() ?: arrayListOf()

            if(_searchSalesPeople.isNotEmpty()) {
                _searchSalesPeople.forEach {
                    it.onSalesPersonSelectedListener = this@AuditorMainViewModel
                    _salesGroupItem.addItem(it)
                }

                _content.add(_salesGroupItem)
                _content.addAll(_salesGroupItem.items)
            }

            _sourceContent.addAll(_searchFactories)
            _sourceContent.addAll(_searchWarehouses)
            _sourceContent.addAll(_searchSalesPeople)
        } }

        // Waits for the rebuild, then posts a copy taken under the lock, so observers never hold
        // the list that later rebuilds clear.
        viewModelScope.launch(uiDispatcher) {
            job.join()
            content.postValue(synchronized(searchSyncHandler) { ArrayList(_content) })
        }
    }

    fun get(params: java.util.HashMap<String, String>, isRefresh: Boolean = false) {
        repository.get(params, isRefresh)
    }

    fun search(query: String) {
        // Does nothing if init() has not created the searcher. Results arrive through onSearching
        // and onSearched.
        searcher?.search(_sourceContent, query)
    }

    override fun onFactorySelect(factory: Factory, position: Int) {
        selectedFactory.postValue(Pair(position, factory))
    }

    override fun onWarehouseSelect(wareHouse: WareHouse, position: Int) {
        selectedWarehouse.postValue(Pair(position, wareHouse))
    }

    override fun onSalesPersonSelect(salesPerson: SalesPerson, position: Int) {
        selectedSalesPerson.postValue(Pair(position, salesPerson))
    }

    override fun onSearching() = search.postLoading()

    /**
     * Every search result goes to the handler, which regroups it off the UI thread.
     */
    override fun onSearched(newList: ArrayList<Any>) = searchSyncHandler.sync(newList)

    // Regroups search results in the background and publishes them once the rebuild has finished
    private inner class SearchSyncHandler {

        // The most recent rebuild. A newer sync cancels it if it is still active.
        var searchListJob: Job? = null
        var jobCompleted = false

        // jobCompleted is reset first, so the waiting UI coroutine posts only after a rebuild has
        // actually run to its end.
        fun sync(list: ArrayList<Any>) {
            jobCompleted = false

            if(searchListJob != null) {
                if(searchListJob?.isActive == true) searchListJob?.cancel()
                searchListJob = null
            }

            searchListJob = viewModelScope.launch(ioDispatcher) {
                syncSearchList(list)
                jobCompleted = true
            }

            viewModelScope.launch(uiDispatcher) {
                searchListJob?.join()
                // The copy is taken under the handler's lock, so it cannot catch syncSearchList
                // halfway through.
                if(jobCompleted) search.postSuccess(StateData.Response(synchronized(this@SearchSyncHandler) { ArrayList(_content) }))
            }
        }

        // Locks the handler instance, which is the same monitor init(data) uses.
        @Synchronized
        fun syncSearchList(list: ArrayList<Any>) {
            _content.clear()

            _warehouseGroupItem.items.clear()
            _searchWarehouses.clear()

            _factoryGroupItem.items.clear()
            _searchFactories.clear()

            _salesGroupItem.items.clear()
            _searchSalesPeople.clear()

            // Items are sorted into buckets by type, and any other object is ignored. For example,
            // matches [w1, f1, f2] become [factory header, f1, f2, warehouse header, w1], and the
            // sales header is left out because that group is empty.
            for(obj in list) {
                when {
                    obj is Factory -> _searchFactories.add(obj)
                    obj is WareHouse -> _searchWarehouses.add(obj)
                    obj is SalesPerson -> _searchSalesPeople.add(obj)
                }
            }

            if(_searchFactories.isNotEmpty()) {
                _searchFactories.forEach {
                    // Listeners are set again so regrouped items still report taps here.
                    it.onFactoryListSelectListener = this@AuditorMainViewModel
                    _factoryGroupItem.addItem(it)
                }

                _content.add(_factoryGroupItem)
                _content.addAll(_factoryGroupItem.items)
            }

            if(_searchWarehouses.isNotEmpty()) {
                _searchWarehouses.forEach {
                    it.onWarehouseListSelectListener = this@AuditorMainViewModel
                    _warehouseGroupItem.addItem(it)
                }

                _content.add(_warehouseGroupItem)
                _content.addAll(_warehouseGroupItem.items)
            }

            if(_searchSalesPeople.isNotEmpty()) {
                _searchSalesPeople.forEach {
                    it.onSalesPersonSelectedListener = this@AuditorMainViewModel
                    _salesGroupItem.addItem(it)
                }

                _content.add(_salesGroupItem)
                _content.addAll(_salesGroupItem.items)
            }
        }
    }
}
