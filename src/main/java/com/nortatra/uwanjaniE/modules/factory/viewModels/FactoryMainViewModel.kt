/*
 * Builds a sectioned list of factories and warehouses from home data for display, and rebuilds it
 * from search results. init(data) fills the factory and warehouse section headers on an IO
 * coroutine, then a UI coroutine waits for that job and posts a copy of the combined list to
 * content. get() gathers request parameters from the current user and location and passes them to
 * the repository, whose data is exposed as is. search() hands the flat source list to the
 * searcher, and onSearched sends results through SearchSyncHandler, which cancels a still-active
 * earlier rebuild, refills the shared _content and posts a copy to search.
 */
package com.nortatra.uwanjaniE.modules.factory.viewModels

import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dorbevan.extensions.toArrayList
import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.nortatra.uwanjani.helpers.NortatraLocationHelper
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.adapters.section.SectionHeaderItem
import com.nortatra.uwanjaniE.modules.factory.FactoryHelper
import com.nortatra.uwanjaniE.modules.factory.repositories.FactoryMainRepository
import com.nortatra.uwanjaniE.structures.Factory
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.structures.json.HomeData
import com.nortatra.uwanjaniE.utilities.search.GroupDataSearcher

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FactoryMainViewModel(app: Application): SabianViewModel(app), WareHouse.OnWarehouseListSelectListener, Factory.OnFactoryListSelectListener, OnLinearDataSearchListener {
    protected var repository: FactoryMainRepository = FactoryMainRepository(this.currentApplication, this.viewModelScope)
    val data: StateLiveData<HomeData>
        get() {
            return repository.data
        }
    private var _warehouses: Array<WareHouse>? = null
    private var _factories: Array<Factory>? = null
    /**
     * Both headers are assigned only in init(), so init() must run before init(data) or a search
     * sync, or reading them throws UninitializedPropertyAccessException.
     */
    private lateinit var _factoryGroupItem: SectionHeaderItem
    private lateinit var _warehouseGroupItem: SectionHeaderItem
    /**
     * Holds each non-empty section as its header followed by its items, factories before
     * warehouses; init(data) and SearchSyncHandler both refill it, so only copies are posted.
     */
    internal val _content: ArrayList<Any> = ArrayList()
    /**
     * Flat list of factories then warehouses with no headers, used as the input to every search.
     */
    private var _sourceContent: ArrayList<Any> = ArrayList()
    private var _searchFactories: ArrayList<Factory> = ArrayList()
    private var _searchWarehouses: ArrayList<WareHouse> = ArrayList()
    /**
     * Lazy, so the terms are read only on first use, when init() builds the headers.
     */
    private val _warehouseTitle: String by lazy { terms._warehouseTerms }
    private val _factoryTitle: String by lazy { terms._factoryTerms }
    private val searchSyncHandler = SearchSyncHandler()
    private var searcher: GroupDataSearcher? = null

    override fun init(){
        super.init()
        FactoryHelper.init()
        _warehouseGroupItem = SectionHeaderItem(101L, _warehouseTitle)
        _factoryGroupItem = SectionHeaderItem(102L, _factoryTitle)
        // The view model is its own search listener, receiving onSearching and onSearched.
        searcher = GroupDataSearcher(this)
    }

    fun init(data: HomeData){
        val job = this.viewModelScope.launch(ioDispatcher) {
            // The current user is set up on the IO coroutine before the lists are built.
            this@FactoryMainViewModel.initCurrentUser()
            data.also {
                _warehouses = it.wareHouses
                _factories = it.factories
            }
            _content.clear()
            // Replaced with a new list rather than cleared.
            _sourceContent = ArrayList()
            _factoryGroupItem.also {
                it.clearItems()
                _searchFactories = _factories?.toArrayList() ?: ArrayList()
                // A section with no items is left out, header included; with two factories and no
                // warehouses, _content becomes [factory header, f1, f2].
                if(_searchFactories.isNotEmpty()){
                    _searchFactories.forEach{ item ->
                        item.onFactoryListSelectListener = this@FactoryMainViewModel
                        it.addItem(item)
                    }
                    _content.add(it)
                    _content.addAll(it.items)
                }
            }
            _warehouseGroupItem.also {
                it.clearItems()
                _searchWarehouses = _warehouses?.toArrayList() ?: ArrayList()
                if(_searchWarehouses.isNotEmpty()){
                    _searchWarehouses.forEach { item ->
                        item.onWarehouseListSelectListener = this@FactoryMainViewModel
                        it.addItem(item)
                    }
                    _content.add(it)
                    _content.addAll(it.items)
                }
            }

            // At this point the search lists still hold the full arrays, so the source covers all
            // loaded items.
            _sourceContent.addAll(_searchFactories)
            _sourceContent.addAll(_searchWarehouses)
        }
        this.viewModelScope.launch(uiDispatcher) {
            // Waiting on the build job makes sure the post sees the finished list.
            job.join()
            // This posts a copy of _content, so later searches that clear and refill it leave the
            // shown list alone.
            content.postValue(synchronized(searchSyncHandler) { ArrayList<Any>(_content) })
        }
    }

    fun get(params: HashMap<String, String>, isRefresh: Boolean = false){
        repository.get(params, isRefresh)
    }

    fun get(isRefresh: Boolean = false){
        val params: HashMap<String, String> = HashMap()
        // UserID and CompanyID are added only when there is a user, and RegionID only when that
        // user has a route; absent values are simply omitted from the request.
        getUser()?.also {
            params["UserID"] = it.UserID.toString()
            params["CompanyID"] = it.companyID.toString()
            it.getRoute(false)?.also { route->
                params["RegionID"] = route.ID.toString()
            }
        }
        // Coordinates are added only when the location helper returns them.
        NortatraLocationHelper.getCurrentCoordinates(this@FactoryMainViewModel.currentApplication)?.also {
            params["Latitude"] = it["latitude"].toString()
            params["Longitude"] = it["longitude"].toString()
        }
        get(params, isRefresh)
    }

    var content: MutableLiveData<ArrayList<Any>> = MutableLiveData()
    var search: StateLiveData<ArrayList<Any>> = StateLiveData()
    var selectedWarehouse: MutableLiveData<Pair<Int, WareHouse>> = MutableLiveData()
    var selectedFactory: MutableLiveData<Pair<Int, Factory>> = MutableLiveData()

    //region Search Listeners
    fun search(query: String){
        // Does nothing until init() has created the searcher; because the source has no headers,
        // only items can match.
        searcher?.search(_sourceContent, query)
    }
    //endregion


    //region Model Listeners
    override fun onFactorySelect(factory: Factory, position: Int) {
        // Position and item are posted together so observers get both in one value.
        selectedFactory.postValue(Pair(position, factory))
    }

    override fun onWarehouseSelect(wareHouse: WareHouse, position: Int) {
        selectedWarehouse.postValue(Pair(position, wareHouse))
    }
    //endregion

    override fun onSearching() {
        // Puts the search state into loading before results arrive.
        search.postLoading()
    }

    override fun onSearched(newList: ArrayList<Any>) {
        searchSyncHandler.sync(newList)
    }

    /**
     * The handler instance is also the lock: syncSearchList is synchronized on it and the posted
     * copy of _content is taken under the same monitor.
     */
    inner class SearchSyncHandler(){
        var jobCompleted = false
        var searchListJob: Job? = null

        fun sync(list: ArrayList<Any>){
            // Reset so the waiting UI coroutine posts only after the new job has set it back to
            // true.
            jobCompleted = false
            searchListJob?.also {
                // A newer result set replaces the one still being processed.
                if (it.isActive) it.cancel()
                searchListJob = null
            }

            searchListJob = this@FactoryMainViewModel.viewModelScope.launch(Dispatchers.IO) {
                syncSearchList(list)
                jobCompleted = true
            }

            this@FactoryMainViewModel.viewModelScope.launch(Dispatchers.Main){
                searchListJob?.join()
                // If the job was cancelled before setting the flag, nothing is posted from here.
                if(jobCompleted)
                    // This posts a copy of _content, taken under the handler lock.
                    search.postSuccess(StateData.Response(synchronized(this@SearchSyncHandler) { ArrayList<Any>(this@FactoryMainViewModel._content) }))
            }
        }

        @Synchronized
        fun syncSearchList(list: ArrayList<Any>){
            // Every list and header is emptied before the results are sorted back in, so no
            // earlier match survives.
            _content.clear()

            _warehouseGroupItem.items.clear()
            _searchWarehouses.clear()
            _factoryGroupItem.items.clear()
            _searchFactories.clear()

            list.forEach {
                // Results of any other type are ignored.
                if(it is Factory) _searchFactories.add(it)
                else if(it is WareHouse) _searchWarehouses.add(it)
            }
            // Same layout as init(data): results [w1, f1] become [factory header, f1, warehouse
            // header, w1], and an empty section is dropped.
            if(_searchFactories.isNotEmpty()){
                _searchFactories.forEach{ item ->
                    item.onFactoryListSelectListener = this@FactoryMainViewModel
                    _factoryGroupItem.addItem(item)
                }
                _content.add(_factoryGroupItem)
                _content.addAll(_factoryGroupItem.items)
            }

            if(_searchWarehouses.isNotEmpty()){
                _searchWarehouses.forEach { item ->
                    item.onWarehouseListSelectListener = this@FactoryMainViewModel
                    _warehouseGroupItem.addItem(item)
                }
                _content.add(_warehouseGroupItem)
                _content.addAll(_warehouseGroupItem.items)
            }
        }
    }
}
