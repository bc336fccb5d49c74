/*
 * Turns the home data into one flat list for a sectioned screen: a warehouse header followed by
 * its warehouses, then a sales-person header followed by its sales people, with each group left
 * out when it is empty. The list is built on the IO dispatcher, and a copy is posted to content
 * from the UI dispatcher. Searching runs over a header-free source list through GroupDataSearcher.
 * Its callbacks report loading and hand back matches, which SearchSyncHandler regroups the same
 * way and posts to search. Both rebuilds lock on the same SearchSyncHandler instance because they
 * share _content and the group items.
 */
package com.nortatra.uwanjaniE.modules.warehouse.viewModels

import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dorbevan.extensions.toArrayList
import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.nortatra.uwanjani.helpers.NortatraLocationHelper
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.adapters.section.SectionHeaderItem
import com.nortatra.uwanjaniE.modules.warehouse.repositories.WarehouseMainRepository
import com.nortatra.uwanjaniE.structures.SalesPerson
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.structures.json.HomeData
import com.nortatra.uwanjaniE.utilities.search.GroupDataSearcher

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class WarehouseMainViewModel(app: Application):
    SabianViewModel(app),
    SalesPerson.OnSalesPersonSelectedListener,
    WareHouse.OnWarehouseListSelectListener,
    OnLinearDataSearchListener
{
    // Backs getData() and receives the parameters built by get(); it is open so a subclass can
    // replace it.
    protected open var repository: WarehouseMainRepository =
        WarehouseMainRepository(currentApplication, viewModelScope)

    // Both headers are created in initViewModelElements, which must have run before init(data) or
    // a search result is handled, since both add items to them.
    private lateinit var _warehouseGroupItem: SectionHeaderItem
    private lateinit var _salesGroupItem: SectionHeaderItem

    // Created in init(); until then search() does nothing because of the safe call.
    private var searcher: GroupDataSearcher? = null

    protected var _warehouses: Array<WareHouse>? = null

    protected var _salesPeople: Array<SalesPerson>? = null

    // The displayed list with headers interleaved: two warehouses and one sales person give
    // [warehouse header, w1, w2, sales header, s1].
    var _content = ArrayList<Any>()
    // The same items without headers, e.g. [w1, w2, s1], so a search only matches real entries.
    private var _sourceContent = ArrayList<Any>()

    // Working lists that init(data) and syncSearchList both clear and refill.
    protected var _searchWarehouses = ArrayList<WareHouse>()
    protected var _searchSalesPeople = ArrayList<SalesPerson>()

    var content = MutableLiveData<ArrayList<Any>>()
    var search = StateLiveData<ArrayList<Any>>()
    // Each selection pair carries the position first and the tapped item second.
    var selectedWarehouse = MutableLiveData<Pair<Int, WareHouse>>()
    var selectedSalesPerson = MutableLiveData<Pair<Int, SalesPerson>>()

    fun getData(): StateLiveData<HomeData> {

        return this.repository.data;
    }

    override fun init() {
        super.init()
        searcher = GroupDataSearcher(this)
    }

    @Throws(SabianException::class)
    override fun initViewModelElements() {
        super.initViewModelElements()

        this._warehouseGroupItem = SectionHeaderItem(101, terms._warehouseTerms)
        this._salesGroupItem = SectionHeaderItem(103, terms._salesTerms)
    }

    //region public methods

    fun init(data: HomeData) {
        // The rebuild runs under the handler's monitor, the same lock syncSearchList takes through
        // @Synchronized, so a search result cannot interleave with a reload.
        val syncJob = viewModelScope.launch(ioDispatcher) { synchronized(searchSyncHandler) {
            _warehouses = data.wareHouses
            _salesPeople = data.salesPeople

            _content.clear()
            // A new list is created instead of calling clear(), so a list already handed to the
            // searcher is not modified underneath it.
            _sourceContent = ArrayList()

            this@WarehouseMainViewModel._warehouseGroupItem.clearItems()
            _searchWarehouses = _warehouses?.toArrayList() ?: ArrayList()
            if(!_searchWarehouses.isEmpty()) {
                for(wareHouse in _searchWarehouses) {
                    // Registering the view model here routes taps to onWarehouseSelect.
                    wareHouse.setOnWarehouseListSelectListener(this@WarehouseMainViewModel)
                    _warehouseGroupItem.addItem(wareHouse)
                }

                this@WarehouseMainViewModel._content.add(this@WarehouseMainViewModel._warehouseGroupItem)
                this@WarehouseMainViewModel._content.addAll(this@WarehouseMainViewModel._warehouseGroupItem.items)
            }

            this@WarehouseMainViewModel._salesGroupItem.clearItems()
            _searchSalesPeople = ArrayList()
            _searchSalesPeople = _salesPeople?.toArrayList() ?: ArrayList()
            if(!_searchSalesPeople.isEmpty()) {
                for(salesPerson in _searchSalesPeople) {
                    salesPerson.onSalesPersonSelectedListener = this@WarehouseMainViewModel
                    _salesGroupItem.addItem(salesPerson)
                }

                _content.add(this@WarehouseMainViewModel._salesGroupItem)
                _content.addAll(this@WarehouseMainViewModel._salesGroupItem.items)
            }

            // Filled last from the working lists, so it holds the items without headers.
            _sourceContent.addAll(_searchWarehouses)
            _sourceContent.addAll(_searchSalesPeople)
        } }

        // Waits for the build job, then copies _content under the same lock, so observers get a
        // snapshot that a later search rebuild will not change.
        viewModelScope.launch(uiDispatcher) {
            syncJob.join()
            content.postValue(synchronized(searchSyncHandler) { ArrayList(_content) })
        }
    }

    // Progress and results come back through onSearching and onSearched.
    fun search(query: String)
    {
        searcher?.search(_sourceContent, query)
    }

    // UserID and CompanyID are sent only when getUser() returns a user, RegionID only when that
    // user has a route, and Latitude and Longitude only when coordinates are available, so any of
    // these may be missing.
    fun get(isRefresh: Boolean = false) {
        val params = HashMap<String, String>()

        val user = getUser()
        if(user != null) {
            params["UserID"] = user.UserID.toString()

            params["CompanyID"] = "${user.companyID}"

            val region = user.getRoute(false)
            if(region != null)
                params["RegionID"] = "${region.ID}"
        }

        val data = NortatraLocationHelper.getCurrentCoordinates(this.currentApplication)
        if(data != null) {
            params["Latitude"] = "${data["latitude"]}"
            params["Longitude"] = "${data["longitude"]}"
        }

        this@WarehouseMainViewModel.get(params, isRefresh)
    }

    // Overload for callers that build their own parameters; isRefresh is passed through unchanged.
    fun get(params: HashMap<String, String>, isRefresh: Boolean = false) {
        this.repository.get(params, isRefresh)
    }

    //endregion

    //region overrides

    override fun onWarehouseSelect(wareHouse: WareHouse, position: Int) {
        // postValue lets these callbacks run off the main thread.
        selectedWarehouse.postValue(Pair(position, wareHouse))
    }

    override fun onSalesPersonSelect(salesPerson: SalesPerson, position: Int) {
        selectedSalesPerson.postValue(Pair(position, salesPerson))
    }

    override fun onSearching() {
        search.postLoading()
    }

    // This instance is also the lock for every rebuild of _content.
    private val searchSyncHandler = SearchSyncHandler()
    override fun onSearched(newList: ArrayList<Any>) {
        searchSyncHandler.sync(newList)
    }

    //endregion

    //region internals

    inner class SearchSyncHandler {
        private var searchListJob: Job? = null
        private var jobCompleted:Boolean = false

        fun sync(list: ArrayList<Any>) {
            // The flag is reset before the new job starts, and that job sets it only after
            // syncSearchList returns.
            jobCompleted = false
            // A newer result cancels the previous rebuild if it is still active.
            if(searchListJob != null) {
                if(searchListJob!!.isActive)
                    searchListJob!!.cancel()
                searchListJob = null
            }
            searchListJob = viewModelScope.launch(ioDispatcher) {
                syncSearchList(list)
                jobCompleted = true
            }

            // Joins the job just assigned, then posts a copy of _content taken under the same
            // lock.
            viewModelScope.launch(uiDispatcher) {
                if(searchListJob != null)
                    searchListJob!!.join()

                if(jobCompleted)
                    search.postSuccess(StateData.Response(synchronized(this@SearchSyncHandler) { ArrayList(this@WarehouseMainViewModel._content) }))
            }
        }

        /**
         * Locks on this handler, matching init(data), since both mutate _content, the group items
         * and the working lists.
         */
        @Synchronized
        fun syncSearchList(list: ArrayList<Any>) {
            _content.clear()
            _warehouseGroupItem.items.clear()
            _searchWarehouses.clear()
            _salesGroupItem.items.clear()
            _searchSalesPeople.clear()

            // Splits the matches by type and drops anything else.
            for(obj in list) {
                if(obj is WareHouse)
                    _searchWarehouses.add(obj)
                else if(obj is SalesPerson)
                    _searchSalesPeople.add(obj)
            }

            // A group with no matches is left out along with its header: matching only s1 yields
            // [sales header, s1].
            if(!_searchWarehouses.isEmpty()) {
                for(wareHouse in _searchWarehouses) {
                    wareHouse.setOnWarehouseListSelectListener(this@WarehouseMainViewModel)
                    _warehouseGroupItem.addItem(wareHouse)
                }

                this@WarehouseMainViewModel._content.add(this@WarehouseMainViewModel._warehouseGroupItem)
                this@WarehouseMainViewModel._content.addAll(this@WarehouseMainViewModel._warehouseGroupItem.items)
            }

            if(!_searchSalesPeople.isEmpty()) {
                for(salesPerson in _searchSalesPeople) {
                    salesPerson.onSalesPersonSelectedListener = this@WarehouseMainViewModel
                    _salesGroupItem.addItem(salesPerson)
                }

                _content.add(this@WarehouseMainViewModel._salesGroupItem)
                _content.addAll(this@WarehouseMainViewModel._salesGroupItem.items)
            }
        }
    }

    //endregion
}
