/*
 * Loads the current customer's sales orders through the repository and turns them into a
 * selectable list for the screen, with search results replacing what is shown. Customer and
 * warehouse handling is delegated to the injected implementations, which are set up in
 * initSalesParameters and finished in onSalesParametersLoad. When the repository's data is passed
 * to init, it fills the working lists on the IO dispatcher and posts them on the UI dispatcher.
 * The companion list exposes the latest loaded orders to code outside the view model.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.orders

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.lifecycle.viewModelScope
import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjaniE.modules.sales.activities.orders.SalesPendingOrdersListActivity
import com.nortatra.uwanjaniE.modules.sales.repositories.SalesOrdersRepository
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.structures.orders.OrderSelectPayload
import com.nortatra.uwanjaniE.modules.sales.structures.orders.SaleOrderRecord
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesCustomerViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesWarehouseViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesCurrentWarehouseViewModelImpl
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesCustomerViewModelImpl
import kotlinx.coroutines.launch

class SalesOrdersViewModel(
    app: Application,
    private var repository: SalesOrdersRepository = SalesOrdersRepository(app),
    salesCustomerViewModelImpl: ISalesCustomerViewModel = SalesCustomerViewModelImpl(),
    salesWarehouseViewModelImpl: ISalesWarehouseViewModel = SalesCurrentWarehouseViewModelImpl()
): SalesViewModel(app), ISalesCustomerViewModel by salesCustomerViewModelImpl, ISalesWarehouseViewModel by salesWarehouseViewModelImpl, OnLinearDataSearchListener {

    companion object {
        /**
         * Shared by every instance and kept past any one view model. init points it at that
         * instance's own _salesOrders list, not a copy, so later changes to that list show through
         * here.
         */
        var currentCustomerOrders: ArrayList<SaleOrderRecord> = arrayListOf()

        /**
         * Linear scan that returns the first record whose ID matches, or null when nothing matches
         * or the list is empty.
         */
        fun getCurrentCustomerOrder(id: Long): SaleOrderRecord? {
            currentCustomerOrders.map {
                if (it.ID == id) {
                    return it
                }
            }
            return null
        }
    }

    /**
     * The list currently shown, which search results overwrite. _allContent keeps the full
     * unfiltered set.
     */
    val _content = arrayListOf<Any>()
    private val _allContent = arrayListOf<Any>()
    private val _salesOrders = arrayListOf<SaleOrderRecord>()

    val content = ViewModelData<ArrayList<Any>>()
    val search = StateLiveData<ArrayList<Any>>()
    val selected = ViewModelData<OrderSelectPayload>()

    val data: StateLiveData<ArrayList<SaleOrderRecord>>
        get() = repository.data

    override fun initSalesParameters() {
        super.initSalesParameters()
        initCustomer(bundle, this)
        initWarehouse(bundle, this)
    }

    override fun onSalesParametersLoad() {
        super.onSalesParametersLoad()
        afterInitCustomer(this)
        afterInitWarehouse(this)
    }

    fun init(data: ArrayList<SaleOrderRecord>) {
        // The UI coroutine joins this job, so content is posted only after all three lists have
        // been refilled.
        val job = viewModelScope.launch(ioDispatcher) {
            _content.clear()
            _allContent.clear()
            _salesOrders.clear()

            _salesOrders.addAll(data)
            currentCustomerOrders = _salesOrders
            _salesOrders.map { record ->
                record.setOnOrderSelectListener {
                    /**
                     * _currentCustomer is read when an order is selected, not when the listener is
                     * set, and throws if it is null then.
                     */
                    selected.postValue(OrderSelectPayload(_currentCustomer!!, it))
                }
                _content.add(record)
                _allContent.add(record)
            }
        }
        viewModelScope.launch(uiDispatcher) {
            job.join()
            content.postValue(_content)
        }
    }

    fun get(customer: Customer, params: HashMap<String, String>) {
        repository.get(customer, params)
    }

    /**
     * The default map is new on each call, and attachUserParameters adds to it before the request.
     * A current customer must already be set, or the !! throws.
     */
    fun get(params: HashMap<String, String> = hashMapOf()) {
        attachUserParameters(params)
        get(_currentCustomer!!, params)
    }

    override fun onSearching() {
        search.postLoading()
    }

    override fun onSearched(newList: ArrayList<Any>) {
        // This is the same list instance that was posted to content, so content's value changes in
        // place too.
        _content.clear()
        _content.addAll(newList)
        search.postSuccess(StateData.Response(_content))
    }

    override fun initResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.initResult(requestCode, resultCode, data)
        // Reload the orders when request 101 comes back successfully
        if (resultCode == Activity.RESULT_OK && requestCode == SalesPendingOrdersListActivity.ORDER_CONFIRMED_REQUEST_CODE)
            get()
    }

    override fun onCleared() {
        // The identity check only resets the shared list if this instance's list is still the one
        // stored there.
        if (currentCustomerOrders === _salesOrders)
            currentCustomerOrders = arrayListOf()
        super.onCleared()
    }
}
