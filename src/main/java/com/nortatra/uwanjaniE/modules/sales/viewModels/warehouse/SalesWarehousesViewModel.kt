/*
 * Backs a sales screen that lists warehouses, filters them by search text and decides whether a
 * tapped warehouse may be opened. Work on ioDispatcher rewrites the shared _content list under a
 * lock. A paired coroutine on uiDispatcher waits for that job, then posts a copy to content.
 * initViewModelElements must run before search, because it creates _searcher, and init must run
 * before searching or selecting, because it fills _warehouses and _currentWarehouse. A successful
 * check-out result marks the matching warehouse checked and posts its row position through update.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.warehouse

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.lifecycle.viewModelScope
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.operations.ActivityLoadHandler
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.sales.helpers.SalesHelper
import com.nortatra.uwanjaniE.modules.sales.repositories.SalesWarehousesRepository
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesWarehouseViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesCurrentWarehouseViewModelImpl
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.utilities.search.GroupDataSearcher
import kotlinx.coroutines.launch

/**
 * _warehouses and _currentWarehouse are not declared in this class, so they come from the delegate
 * or the superclass.
 */
class SalesWarehousesViewModel(
    app: Application,
    private var repository: SalesWarehousesRepository = SalesWarehousesRepository(app)
) : SalesViewModel(app),
    ISalesWarehouseViewModel by SalesCurrentWarehouseViewModelImpl(),
    OnLinearDataSearchListener, WareHouse.OnWarehouseListSelectListener {

    private lateinit var _searcher: GroupDataSearcher
    val data
        get() = repository.data

    /**
     * Working list touched by background coroutines; content only ever receives copies of it, so
     * observers never hold a list that is still changing.
     */
    private val _content = ArrayList<Any>()
    val content = ViewModelData<ArrayList<Any>>()
    val search = StateLiveData<ArrayList<Any>>()
    val selectedWarehouse = ViewModelData<WareHouse>()
    /**
     * Pairs of list position and warehouse, so the UI can refresh single rows instead of the whole
     * list.
     */
    val update = ViewModelData<List<Pair<Int, WareHouse>>>()

    @Throws(SabianException::class)
    override fun initViewModelElements() {
        super.initViewModelElements()
        initWarehouse(bundle, this)
        _searcher = GroupDataSearcher(this)
        SalesHelper.init(currentApplication)
    }

    override fun initUIElements() {
        super.initUIElements()
        afterInitWarehouse(this)
    }

    fun search(text: String) {
        _searcher.search(_warehouses, text)
    }

    /**
     * Example: for three warehouses where the second has isCurrent set, _currentWarehouse becomes
     * the second, and each one's isChecked is taken from lastAttendanceWasCheckOut. The UI
     * coroutine joins the IO job, so the posted copy holds every item.
     */
    fun init(list: List<WareHouse>) {
        viewModelScope.launch(ioDispatcher) {

            synchronized(_content) {
                _content.clear()

                _currentWarehouse = list.find { it.isCurrent }

                list.forEach {
                    it.isChecked = it.lastAttendanceWasCheckOut()
                    it.setOnWarehouseListSelectListener(this@SalesWarehousesViewModel)
                    _content.add(it)
                }
            }

            _warehouses = list.toMutableList()


        }.also {
            viewModelScope.launch(uiDispatcher) {
                it.join()
                // The copy is taken under the same lock, so it cannot interleave with a later
                // clear in onSearched.
                content.postValue(synchronized(_content) { ArrayList(_content) })
            }
        }
    }

    fun get(
        isRefresh: Boolean = false,
        params: HashMap<String, String> = HashMap()
    ) {
        attachUserParameters(params)
        repository.get(params, isRefresh)
    }

    override fun onSearching() {
        search.postLoading()
    }

    /**
     * Replaces the displayed list with the filtered results; content and search receive the same
     * snapshot.
     */
    override fun onSearched(newList: ArrayList<Any>) {
        viewModelScope.launch(ioDispatcher) {
            synchronized(_content) {
                _content.clear()
                _content.addAll(newList)
            }
        }.also {
            viewModelScope.launch(uiDispatcher) {
                it.join()
                val snapshot = synchronized(_content) { ArrayList(_content) }
                content.postValue(snapshot)
                search.postSuccess(StateData.Response(snapshot))
            }
        }
    }

    override fun onWarehouseSelect(wareHouse: WareHouse, position: Int) {
        if (canCheckInToWarehouse(wareHouse)) {
            selectWarehouse(wareHouse)
        }
    }

    private fun selectWarehouse(warehouse: WareHouse) {
        selectedWarehouse.postValue(warehouse)
    }

    /**
     * Example: with A as current, tapping A returns true. Tapping B shows an alert whose action
     * opens A, and returns false. With no current warehouse, any tap returns true.
     */
    private fun canCheckInToWarehouse(warehouse: WareHouse): Boolean {
        if (_currentWarehouse == warehouse) {
            return true
        }
        val current = _currentWarehouse
        if (current != null && current != warehouse) {
            val warehouseTerm = terms._warehouseTerm
            alert(
                "You have a $warehouseTerm that you have not checked out from. Please check out and try again",
                "Pending $warehouseTerm",
                { selectWarehouse(current) },
                null,
                "Go To $warehouseTerm",
                "Cancel"
            )
            return false
        }
        return true
    }

    override fun initResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The superclass handles the result first; the local handlers run after it.
        super.initResult(requestCode, resultCode, data)
        OnActivityHandlers(requestCode, resultCode, data).handle()
    }

    inner class OnActivityHandlers(requestCode: Int, resultCode: Int, data: Intent?) :
        ActivityLoadHandler(requestCode, resultCode, data) {

        override fun handle() {
            handleCheckedOutWarehouse()
        }

        private fun handleCheckedOutWarehouse() {

            // 3001 is the request code of the warehouse check-out screen
            if (requestCode != 3001) return
            if (resultCode != Activity.RESULT_OK) return
            if (data == null) return

            SabianUtilities.WriteLog("Ang Sales Received check out result for warehouse")

            // The -1 default covers a missing extra and is rejected by the check below.
            val checkedOutWarehouseID = data!!.getLongExtra("IntentWarehouseCheckedOutID", -1L)

            if (checkedOutWarehouseID <= -1L) {
                SabianUtilities.WriteLog("Nigga No outlet data provided bro")
                return
            }

            val posWarehouse = arrayListOf<Pair<Int, WareHouse>>()

            viewModelScope.launch(ioDispatcher) {

                // A bare warehouse carrying only the ID serves as a lookup key. The == and indexOf
                // comparisons below rely on WareHouse equality.
                val currentWarehouse = WareHouse().setID(checkedOutWarehouseID)

                if (_currentWarehouse == currentWarehouse) _currentWarehouse = null

                val listWarehousePosition = _warehouses.indexOf(currentWarehouse)
                if (listWarehousePosition > -1) {
                    // _warehouses is the list search runs over, so marking it here keeps the
                    // checked state in later search results.
                    _warehouses[listWarehousePosition].isChecked = true
                }

                val warehousePosition = _content.indexOf(currentWarehouse)

                // The warehouse can be absent from _content when a search has narrowed it, so no
                // row update is produced.
                if (warehousePosition <= -1) {
                    SabianUtilities.WriteLog("Nigga No list outlet data exists with id $checkedOutWarehouseID")
                    return@launch
                }

                (_content[warehousePosition] as WareHouse).let {
                    it.isChecked = true
                    _content[warehousePosition] = it

                    posWarehouse += warehousePosition to it
                }

            }.also {
                viewModelScope.launch(uiDispatcher) {

                    it.join()

                    // Stays empty when the early return above was taken, so observers get no
                    // update.
                    if (posWarehouse.isNotEmpty()) update.postValue(posWarehouse)

                    SabianUtilities.WriteLog("Ang Sales Check Out result resolved")

                }
            }

        }


    }
}
