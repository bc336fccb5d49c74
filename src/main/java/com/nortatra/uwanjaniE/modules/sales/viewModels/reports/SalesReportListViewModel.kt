/*
 * Builds the reports dashboard. Keyed DashboardListItem entries are registered and each gets its
 * key and a click handler. They are then appended to a content list, which is posted once sales
 * parameters load. Tapping an item posts its key and item through selectedDashboardItem.
 * Subclasses can override initDashboardItems to add or replace entries before they are flattened.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.reports

import android.app.Application

import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjaniE.adapters.dashboard.DashboardListItem
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesViewModel

open class SalesReportListViewModel(app: Application) : SalesViewModel(app) {

    /**
     * Insertion order sets the display order; registering an existing key replaces the item but
     * keeps its first position.
     */
    protected open var _dashboardItems = LinkedHashMap<String, DashboardListItem>()

    private var _content = arrayListOf<Any>()
    val content = ViewModelData<ArrayList<Any>>()

    val selectedDashboardItem = ViewModelData<Pair<String,DashboardListItem>>()

    override fun initSalesParameters() {
        super.initSalesParameters()
        initContent()
    }

    override fun onSalesParametersLoad() {
        super.onSalesParametersLoad()
        // Posts the same list instance that initContent filled.
        content.postValue(_content)
    }

    protected open fun initDashboardItems() {
        registerDashboardItem(
            "summary",
            DashboardListItem("Summary Reports", String.format("View your summary reports")))

        registerDashboardItem(
            "returns",
            DashboardListItem("Returns Reports", String.format("View your returns reports"))
        )

        registerDashboardItem(
            "sales_items",
            DashboardListItem("Sale Items Reports", String.format("View your sale items report"))
        )
    }

    private fun initContent() {
        initDashboardItems()
        callLoadObservers(ActionViewModelLoad.VIEWMODEL_LOAD_DATA)

        // _content is only appended to, so running initContent twice would list every item twice.
        _dashboardItems.onEach {
            it.value.key = it.key
            // An item's own click action is kept; only items without one get the default that
            // calls selectItem.
            if(it.value.onClickItemAction == null) {
                it.value.onClickItemAction = { i -> selectItem(i.key) }
            }
            _content.add(it.value)
        }
    }

    fun selectItem(key:String) {
        // Unknown keys are ignored and nothing is posted.
        val item = _dashboardItems[key] ?: return
        selectedDashboardItem.postValue(Pair(key,item))
    }

    fun registerDashboardItem(key: String, item: DashboardListItem) {
        _dashboardItems[key] = item
    }
}
