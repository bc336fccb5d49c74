/*
 * Keeps dashboard items in a map by key and publishes them as LiveData for the home screen.
 * Callers add items by key, optionally with a position. `initUIElements` sorts the items by
 * position, attaches click actions that post the chosen key and item, appends them to the content
 * list, and posts both collections. `init` empties both collections before calling the parent.
 * Loading is passed to the repository, whose data is exposed as it is.
 */
package com.nortatra.uwanjaniE.modules.inventory.viewModels

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.adapters.dashboard.DashboardListItem
import com.nortatra.uwanjaniE.modules.inventory.repositories.InventoryMainRepository
import com.nortatra.uwanjaniE.modules.inventory.structures.HomeOnlineData

class InventoryMainViewModel(app: Application) : SabianViewModel(app) {

    private val repository = InventoryMainRepository(app)

    /**
     * Adding an existing key replaces its item. Display order comes from sorting by position, not
     * from insertion order.
     */
    private val _dashboardItems = LinkedHashMap<String, DashboardListItem>()
    var dashboardItems = MutableLiveData<LinkedHashMap<String, DashboardListItem>>()

    private val _dashboardValues: Collection<DashboardListItem>
        get() = _dashboardItems.values

    private val _content = ArrayList<Any>()
    var content = MutableLiveData<ArrayList<Any>>()

    val data: StateLiveData<HomeOnlineData>
        get() = repository.data

    var selectedDashboardItem = MutableLiveData<Pair<String, DashboardListItem>>()

    fun load(params: HashMap<String, String>, isRefresh: Boolean = false) {
        repository.get(params, isRefresh)
    }

    override fun init() {
        _dashboardItems.clear()

        _content.clear()

        super.init()
    }

    override fun initUIElements() {
        populateDashboard()
        // The same mutable map and list are posted, so later changes to them show up in the
        // objects observers already hold.
        dashboardItems.postValue(_dashboardItems)
        content.postValue(_content)

        super.initUIElements()
    }

    private fun populateDashboard() {

        // `sortedBy` is stable, so items with equal positions keep their insertion order.
        val sortedItems = _dashboardValues.sortedBy { it.position }

        sortedItems.forEach { item ->
            item.onClickItemAction = {
                selectDashboardItem(item.key, it)
            }
        }

        // This appends, so running `initUIElements` twice without `init` in between lists every
        // item twice.
        _content.addAll(sortedItems)
    }

    fun addDashboardItem(key: String, item: DashboardListItem) {
        // The key is stored on the item so that its click action can report it.
        item.key = key
        _dashboardItems[key] = item
    }

    fun addDashboardItem(key: String, item: DashboardListItem, position: Int) {
        item.position = position
        addDashboardItem(key, item)
    }

    /**
     * This changes only the map. Content that was already built keeps the item until it is
     * populated again.
     */
    fun removeDashboardItem(key: String) {
        _dashboardItems.remove(key)
    }

    private fun selectDashboardItem(key: String, item: DashboardListItem) {
        selectedDashboardItem.postValue(Pair(key, item))
    }
}
