/*
 * Keeps a customer list for a sales screen and derives shown subsets from it by text search or by
 * filter criteria. init fills _allContent and a working copy _content on the IO dispatcher, then
 * posts _content once that job is done; search and filter both read _allContent and replace
 * _content with their result. CustomerSearcher reports back through the search listener callbacks,
 * which post loading, success or cancel states. Each customer gets this view model as its select
 * listener, so taps return as one-shot events. The inner Filter only has options to offer after
 * init has run with _isFilterEnabled set.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.customers

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.dorbevan.extensions.toArrayList
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.liveData.ViewModelEvent
import com.nortatra.uwanjani.structures.SabianRegion
import com.nortatra.uwanjani.structures.SabianRole
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.sales.repositories.SalesCustomersRepository
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.structures.CustomerType
import com.nortatra.uwanjaniE.modules.sales.structures.CustomerTypeCategory
import com.nortatra.uwanjaniE.modules.sales.structures.SortType
import com.nortatra.uwanjaniE.modules.sales.utilities.search.CustomerSearcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The repository defaults to one built from the application; get sends requests to it and data
 * exposes its output.
 */
open class SalesCustomersViewModel(app:Application, private val repository: SalesCustomersRepository = SalesCustomersRepository(app))
    : SabianViewModel(app), OnLinearDataSearchListener, Customer.OnCustomerSelectListener {
    private var _searchSyncJob: Job? = null
    /**
     * When true, init also rebuilds the filter option lists from the new customers.
     */
    var _isFilterEnabled = false
    private var _searcher: CustomerSearcher? = null
    /**
     * _allContent is the unfiltered source for search and filter, while _content holds what is
     * currently shown and is replaced by their results.
     */
    var _content = arrayListOf<Any>()
    var _allContent = arrayListOf<Customer>()
    val content = ViewModelData<ArrayList<Any>>()
    val search = StateLiveData<List<Any>>()
    val select = ViewModelEvent<Customer>()
    val contact = ViewModelEvent<Customer>()
    val longSelect = ViewModelEvent<Customer>()
    val data get() = repository.data
    val filter = Filter()
    override fun initViewModelElements() {
        super.initViewModelElements()
        // Until this runs, search does nothing because _searcher is null.
        _searcher = CustomerSearcher(this)
    }

    override fun initUIElements() {
        super.initUIElements()
        postReady()
    }

    fun init(list: List<Customer>) {
        val createJob = viewModelScope.launch(ioDispatcher) {
            list.forEach {
                setDefaultProperties(it)
            }
            // Clearing before adding makes a repeated init replace the lists instead of appending
            // to them.
            _allContent.clear()
            _content.clear()
            _allContent.addAll(list)
            _content.addAll(list)
            if(_isFilterEnabled)
                filter.init()
        }
        // Joining createJob ensures content is posted only after both lists are filled and any
        // filter options are rebuilt.
        viewModelScope.launch(defaultDispatcher) {
            createJob.join()
            content.postValue(_content)
        }
    }

    /**
     * The caller's map is changed in place, and sortBy is always set to name ascending,
     * overwriting any value passed in; with no current user only sortBy is added.
     */
    fun get(params: HashMap<String, String> = hashMapOf()) {
        val user = this._currentUser
        if (user != null) {
            params["UserID"] = user.UserID.toString()
            params["CompanyID"] = user.companyID.toString()
        }
        params["sortBy"] = SortType.NAME_ASCENDING.parameterName
        this.repository.get(params)
    }

    fun search(query: String) {
        // The search runs over the full list, not _content, so an earlier filter result does not
        // narrow it.
        this._searcher?.search(_allContent, query)
    }

    override fun onSearching() {
        super<OnLinearDataSearchListener>.onSearching()
        this.search.postLoading()
    }

    override fun onSearched(newList: ArrayList<Any>) {
        // A previous copy still pending is cancelled; the posting coroutine waits on whichever job
        // the field holds when it runs, so success is posted after _content holds the searched
        // list.
        this._searchSyncJob?.cancel()
        this._searchSyncJob = viewModelScope.launch(ioDispatcher) {
            _content = ArrayList(newList)
        }
        viewModelScope.launch(uiDispatcher) {
            _searchSyncJob?.join()
            this@SalesCustomersViewModel.search.postSuccess(StateData.Response(_content))
        }
    }

    override fun onCancel() {
        super<OnLinearDataSearchListener>.onCancel()
        this.search.postCancel()
    }

    override fun onCustomerSelect(customer: Customer, position: Int) {
        this.select.postValue(customer)
    }

    override fun onCustomerContactClick(customer: Customer, position: Int) {
        this.contact.postValue(customer)
    }

    override fun onCustomerLongSelect(customer: Customer, position: Int) {
        this.longSelect.postValue(customer)
    }

    private fun setDefaultProperties(customer: Customer) {
        // Linking each customer back here routes its select, contact and long-press callbacks into
        // the events above.
        customer.onCustomerSelectListener = this
        customer.setDisplayRegion(true)
    }

    inner class Filter {

        val selectFilter = ViewModelData<SalesCustomerFilter>()
        val filter = StateLiveData<List<Any>>()

        private var _regions = listOf<SabianRegion>()
        private var _routes = listOf<SabianRegion>()
        private var _categories = listOf<CustomerType>()
        private var _types = listOf<CustomerTypeCategory>()
        private var _positions = listOf<SabianRole>()

        fun init() {
            val regions = arrayListOf<SabianRegion>()
            val location = arrayListOf<SabianRegion>()
            val categories = arrayListOf<CustomerType>()
            val types = arrayListOf<CustomerTypeCategory>()
            val positions = arrayListOf<SabianRole>()
            SabianUtilities.WriteLog("E Sales Direct : Syncing utilities")
            // Region options are the parents of customer regions, while route options are the
            // customer regions themselves.
            _allContent.forEach {
                if (it.region != null) {
                    location.add(it.region!!)
                    if (it.region!!.parent != null)
                        regions.add(it.region!!.parent!!)
                }
                if (it.outletType != null)
                    categories.add(CustomerType(it.outletType))
                if (it.typeCategory != null)
                    types.add(it.typeCategory!!)
                if (it.outletPosition != null)
                    positions.add(it.outletPosition!!)
            }
            // distinctBy keeps the first entry per ID, so routes with IDs 4, 4 and 7 give two
            // route options.
            _regions = regions.distinctBy { it.ID }
            _routes = location.distinctBy { it.ID }
            _categories = categories.distinctBy { it.ID }
            _types = types.distinctBy { it.ID }
            _positions = positions.distinctBy { it.ID }
        }

        fun filter(payload: SalesCustomerFilerPayload) {
            this.filter.postLoading()
            // The IO job stores any failure here, and the UI coroutine reads it only after join.
            var error: Throwable? = null
            val syncJob = viewModelScope.launch(ioDispatcher) {
                try {
                    val pipeline = getFilterPipeline(payload)
                    // With no criteria selected the pipeline is empty, all returns true for every
                    // customer, and the whole list is returned.
                    val filteredList = _allContent.filter { customer ->
                        pipeline.all { it(customer) }
                    }
                    // Assigns a new list rather than refilling the one already posted.
                    this@SalesCustomersViewModel._content = filteredList.toArrayList()
                } catch (ex: Exception) {
                    error = ex
                }
            }
            viewModelScope.launch(uiDispatcher){
                syncJob.join()
                if (error != null)
                    // The failure is posted to this Filter's own state, not to the outer search
                    // state.
                    this@Filter.filter.postError(StateData.Response(error!!))
                else
                    this@Filter.filter.postSuccess(StateData.Response(_content))
            }
        }

        fun showFilter(){
            // These lists stay empty unless init has run since the view model was created.
            this.selectFilter.postValue(
                SalesCustomerFilter(
                    _regions,
                    _routes,
                    _categories,
                    _types,
                    _positions
                )
            )
        }

        // One predicate per selected criterion; a customer must match all of them
        private fun getFilterPipeline(payload: SalesCustomerFilerPayload): List<(Customer) -> Boolean> {
            val funcs = arrayListOf<(Customer) -> Boolean>()
            payload.selectedRegion?.let { region ->
                funcs.add {
                    val parent = it.region?.parent
                    // Matching is by parent ID, so a customer whose region has no parent never
                    // passes a region criterion.
                    parent != null && parent.ID == region.ID
                }
            }
            payload.selectedRoute?.let { route ->
                funcs.add {
                    val customerRegion = it.region
                    // A route matches the customer's own region by ID; customers with no region
                    // are excluded.
                    customerRegion != null && customerRegion.ID == route.ID
                }
            }
            payload.selectedCategory?.let { cat ->
                funcs.add {
                    // Category, type and position criteria compare whole values with equality
                    // rather than by ID.
                    it.category == cat
                }
            }
            payload.selectedType?.let { cat ->
                funcs.add {
                    it.typeCategory == cat
                }
            }
            payload.selectedPosition?.let { role ->
                funcs.add {
                    it.role == role
                }
            }
            return funcs
        }

    }

}
