/*
 * Drives the sales home screen: it builds the navigation drawer, fills a mixed dashboard list
 * (status card, target tiles, notifications, customers), and keeps that list in step with search,
 * sort, activity results and offline-count events. Data arrives as SalesHomeData from the
 * repository. Several operations split work in two: a coroutine on ioDispatcher fills a shared Ref
 * holder, and a coroutine on uiDispatcher receives that job and the holder. The working list
 * _content is what content publishes, while _allContent is the source that searches filter.
 * Warehouse handling and outlet options are delegated to the implementations passed to the
 * constructor.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.dashboard.models.DashboardItem
import com.nortatra.uwanjani.adapters.drawer.models.DrawerHeaderSource
import com.nortatra.uwanjani.adapters.drawer.models.DrawerMenuItem
import com.nortatra.uwanjani.adapters.home.models.DashboardStatus
import com.nortatra.uwanjani.adapters.notifications.SabianNotification
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.operations.ActivityLoadHandler
import com.nortatra.uwanjani.operations.notifications.OfflineNotificationCenter
import com.nortatra.uwanjani.operations.notifications.SabianDisposable
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianRegion
import com.nortatra.uwanjani.utilities.network.IResponseAction
import com.nortatra.uwanjani.viewModels.operations.IOutletOptionsViewModel
import com.nortatra.uwanjani.viewModels.operations.OutletOptionsViewModelImpl
import com.nortatra.uwanjaniE.modules.sales.activities.SalesActivity
import com.nortatra.uwanjaniE.modules.sales.activities.customers.SalesNewCustomerActivity
import com.nortatra.uwanjaniE.modules.sales.adapters.home.models.SalesDashboardGroupItem
import com.nortatra.uwanjaniE.modules.sales.adapters.home.models.SalesDashboardItem
import com.nortatra.uwanjaniE.modules.sales.repositories.SalesMainRepository
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.structures.SortType
import com.nortatra.uwanjaniE.modules.sales.structures.models.SalesHomeData
import com.nortatra.uwanjaniE.modules.sales.utilities.search.CustomerSearcher
import com.nortatra.uwanjaniE.modules.sales.viewModels.operations.CustomerViewModelOptions
import com.nortatra.uwanjaniE.modules.sales.viewModels.operations.RouteViewModelOptions
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesCustomersViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesWarehouseViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesCurrentWarehouseViewModelImpl
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * The constructor defaults create a repository for the application and fresh warehouse and
 * outlet-option implementations, and the class delegates ISalesWarehouseViewModel and
 * IOutletOptionsViewModel calls to them. Passing other instances replaces that behaviour without
 * subclassing. The class also acts as its own customer-select listener and search listener.
 */
open class SalesMainViewModel(
    app: Application,
    private var repository:SalesMainRepository = SalesMainRepository(app),
    salesCurrentWarehouseViewModelImpl:SalesCurrentWarehouseViewModelImpl = SalesCurrentWarehouseViewModelImpl(),
    salesOptionsViewModelImpl:OutletOptionsViewModelImpl<Customer> = OutletOptionsViewModelImpl()
):SalesViewModel(app), ISalesWarehouseViewModel by salesCurrentWarehouseViewModelImpl, IOutletOptionsViewModel<Customer> by salesOptionsViewModelImpl, ISalesCustomersViewModel, Customer.OnCustomerSelectListener,
    OnLinearDataSearchListener {
    /**
     * Action ids that initActions registers and the drawer click handlers execute; which id of
     * each pair is used depends on hasWarehouseContext().
     */
    companion object {
        const val ACTION_WAREHOUSE_REPORT = "warehouse_report"
        const val ACTION_SALES_REPORT = "sales_report"
        const val ACTION_WAREHOUSE_CURRENT_STOCK = "warehouse_current_stock"
        const val ACTION_SALES_PERSON_CURRENT_STOCK = "sales_person_current_stock"
    }
    /**
     * Handle for the offline-count subscription; non-null only between initEventSubscriptions and
     * clearEvent.
     */
    private var disposable: SabianDisposable? = null
    /**
     * Read from the "forceRefresh" bundle flag in loadBundle and ORed into every repository
     * request made by get.
     */
    protected var _needsRefresh = false
    protected lateinit var _customerOptions: CustomerViewModelOptions
    protected lateinit var _dashboardStatus:DashboardStatus
    protected lateinit var _targetGroup:SalesDashboardGroupItem
    protected lateinit var _regionOptions:RouteViewModelOptions
    protected lateinit var _customerTargetItem:SalesDashboardItem
    protected lateinit var _pendingCustomersTargetItem:SalesDashboardItem
    protected lateinit var _visitedCustomerTargetItem:SalesDashboardItem
    protected lateinit var _searcher: CustomerSearcher
    var _allCanCheckInMoreThanOnce = true
    /**
     * Dashboard list in display order: the status card at index 0, then targets, notifications and
     * customers. It is mutated in place and posted through content.
     */
    internal var _content = ArrayList<Any>()
    /**
     * Full item set that search runs over; updateCustomerToGeneralList keeps customers in it
     * current.
     */
    internal var _allContent = ArrayList<Any>()
    protected var _notifications = ArrayList<SabianNotification>()
    /**
     * Holds the non-customer items captured by filterBeforeSearch until onSearched puts them back
     * in front of an unfiltered result.
     */
    protected var _nonCustomers = listOf<Any>()
    override var _customers = listOf<Customer>()
    val content = ViewModelData<ArrayList<Any>>()
    val selectedTargetItem = ViewModelData<DashboardItem>()
    /**
     * Search state: loading, empty, cancelled, or success with the result list.
     */
    var search = StateLiveData<ArrayList<Any>>()
    var sort = Sort()
    /**
     * Posts added and changed customers to observers through separate channels.
     */
    var customerUpdate = CustomerData()
    fun getData():StateLiveData<SalesHomeData> = repository.data


    /**
     * The options helpers and the searcher are created before super.init(), so anything the base
     * setup triggers can already use them.
     */
    override fun init() {
        _customerOptions = CustomerViewModelOptions(this)
        _regionOptions = RouteViewModelOptions(this)
        _searcher = CustomerSearcher(this as OnLinearDataSearchListener)
        super.init()
    }

    /**
     * A missing bundle or a missing "forceRefresh" key leaves _needsRefresh unchanged; its initial
     * value is false.
     */
    override fun loadBundle(bundle: Bundle?): Boolean {
        val loaded= super.loadBundle(bundle)
        bundle?.let {
            _needsRefresh = it.getBoolean("forceRefresh",false)
        }
        SabianUtilities.WriteLog("Needs refresh status $_needsRefresh")
        return loaded
    }

    /**
     * Any earlier subscription is disposed first, so calling this twice does not leave two
     * observers updating the drawer. Each Long on "on.offline.count.change" is delivered on the
     * main thread and refreshes the offline menu counter.
     */
    override fun initEventSubscriptions() {
        super.initEventSubscriptions()
        clearEvent()
        disposable = OfflineNotificationCenter.instance.observeOnMainThread("on.offline.count.change") { value:Long ->
            updateOfflineNotificationCounter(value)
        }
    }

    override fun clearEventSubscriptions() {
        super.clearEventSubscriptions()
        clearEvent()
    }

    /**
     * Disposes and forgets the subscription; doing nothing when none is held keeps repeated calls
     * harmless.
     */
    private fun clearEvent() {
        disposable?.apply {
            dispose()
            disposable = null
        }
    }

    /**
     * The offline helper is initialised before the base elements, and its afterInit runs before
     * the base UI setup in initUIElements.
     */
    @Throws(SabianException::class)
    override fun initViewModelElements() {
        offline.init()
        super.initViewModelElements()
    }

    override fun initUIElements() {
        offline.afterInit()
        super.initUIElements()
    }

    /**
     * Order matters here: the warehouse is set up from the bundle before the drawer is built, and
     * the drawer and actions read the current user, route and warehouse.
     */
    @Throws(SabianException::class)
    override fun initSalesParameters() {
        super.initSalesParameters()
        initWarehouse(bundle,this)
        initDrawerMenus()
        initActions()
    }

    /**
     * afterInitWarehouse completes the warehouse step begun in initSalesParameters before the
     * drawer list is shown.
     */
    override fun onSalesParametersLoad() {
        super.onSalesParametersLoad()
        afterInitWarehouse(this)
        drawerMenu.showList()
    }

    /**
     * With no current sales user the header shows the app name and an empty route, and only the
     * navigation group (tour and help) is filled. With a user it adds home, region and messages,
     * plus sales and utilities entries.
     */
    protected open fun initDrawerMenus() {
        val hasParams = _currentSalesUser != null
        val display_name = if(hasParams)
            _currentSalesUser!!.getNames()
        else
            currentApplication.resources.getString(com.dorbevan.R.string.app_name)
        val route_name = if(hasParams && _currentRoute != null)
            _currentRoute!!.name
        else ""

        val headerMenu = DrawerHeaderSource(display_name, route_name, com.dorbevan.R.drawable.ic_person_outline_black_48dp)
        headerMenu.setEditClickListener {
            drawerMenu.selectItem("header_menu",headerMenu)
        }
        headerMenu.setImage(_currentSalesUser?.getPhotoUrl())
        drawerMenu.addHeaderItem("header_menu",headerMenu)
        val navigationDrawerMenuItems = ArrayList<DrawerMenuItem>()
        val salesDrawerMenuItems = ArrayList<DrawerMenuItem>()
        val utilitiesDrawerMenuItems = ArrayList<DrawerMenuItem>()
        val actionsDrawerMenuItems = ArrayList<DrawerMenuItem>()

        // hasParams is false exactly when _currentSalesUser is null.
        if(!hasParams) {
            navigationDrawerMenuItems.add(DrawerMenuItem(
                currentApplication.getString(R.string.drawer_menu_take_a_tour),
                R.drawable.vc_directions_walk_24dp
            )
                .setID("take_a_tour"))
            navigationDrawerMenuItems.add(DrawerMenuItem(
                currentApplication.getString(R.string.drawer_menu_help),
                R.drawable.vc_live_help_24dp
            )
                .setID("help"))

        } else {

            navigationDrawerMenuItems.add(DrawerMenuItem(
                currentApplication.getString(R.string.drawer_menu_home),
                R.drawable.vc_sabian_home_24dp
            )
                .setID("home"))

            navigationDrawerMenuItems.add(DrawerMenuItem(
                currentApplication.getString(R.string.drawer_menu_region_map),
                R.drawable.vc_directions_bus_24dp
            )
                .setID("region"))

            navigationDrawerMenuItems.add(DrawerMenuItem(
                currentApplication.getString(R.string.drawer_menu_messages),
                R.drawable.vc_message_24dp
            )
                .setID("messages"))

            //Sales Section
            salesDrawerMenuItems.add(
                DrawerMenuItem(
                "Current Stock",
                R.drawable.vc_add_shopping_cart_24dp
                )
                    .setID("current_stock")
                    .setDrawerItemClickListener {
                        // The choice is made at click time, so a change of warehouse context after
                        // the drawer is built still picks the matching registered action.
                        val action_id = if(hasWarehouseContext())
                            ACTION_WAREHOUSE_CURRENT_STOCK
                        else ACTION_SALES_PERSON_CURRENT_STOCK
                        actions.execute(action_id)
                    }
            )

            salesDrawerMenuItems.add(DrawerMenuItem(
                "Sales Deposits",
                R.drawable.vc_dollar_sign_24dp
            )
                .setID("sales_deposits")
            )

            salesDrawerMenuItems.add(DrawerMenuItem(
                "Expenses",
                R.drawable.vc_dollar_sign_24dp
            )
                .setID("expenses")
            )

            salesDrawerMenuItems.add(DrawerMenuItem(
                "Sales Reports",
                R.drawable.vc_edit_white
            )
                .setID("reports")
                .setDrawerItemClickListener {
                    val action_id = if(hasWarehouseContext())
                        ACTION_WAREHOUSE_REPORT
                    else ACTION_SALES_REPORT
                    actions.execute(action_id)
                }
            )

            // A missing offline payload counts as 0 records, which selects the "off" icon; for
            // example 3 pending records selects the active icon and a counter of 3.
            val offlinePayload = offline._offline
            val offlineRecords = offlinePayload?.count ?: 0L
            val hasNotifications = offlineRecords > 0
            val imageResource = if(hasNotifications)
                R.drawable.vc_notifications_active_24dp
            else
                R.drawable.vc_notifications_off_24dp
            // The item starts with the "off" icon, and setImage below replaces it with the icon
            // chosen from the count.
            val offlineItem = DrawerMenuItem(
                currentApplication.getString(R.string.drawer_menu_offline),
                R.drawable.vc_notifications_off_24dp
            ) {
                drawerMenu.selectItem("offline", it)
            }
                .setHasNotification(true)
                .setNotificationCounter(offlineRecords)
                .setID("offline")

            // The notification type is set after the counter, because it is derived from the
            // counter value.
            offlineItem.setNotificationTypeFromCounter()
            offlineItem.setImage(imageResource)
            utilitiesDrawerMenuItems.add(offlineItem)

            utilitiesDrawerMenuItems.add(DrawerMenuItem(
                currentApplication.getString(R.string.drawer_menu_offline_troubleshoot),
                R.drawable.vc_access_time_24dp
            ) {
                drawerMenu.selectItem("offline_troubleshoot", it)
            }
                .setID("offline_troubleshoot")
            )
        }

        // Items without a click handler get one that selects them by their own ID. Items that
        // already set a handler, such as current stock and reports, keep it.
        val populateMenuItemClick = { menuItem:DrawerMenuItem ->
            if(menuItem.getOnItemClickListener() == null)
                menuItem.setDrawerItemClickListener {
                    drawerMenu.selectItem(menuItem.ID, menuItem)
                }
        }

        navigationDrawerMenuItems.forEach(populateMenuItemClick)
        salesDrawerMenuItems.forEach(populateMenuItemClick)
        utilitiesDrawerMenuItems.forEach(populateMenuItemClick)
        actionsDrawerMenuItems.forEach(populateMenuItemClick)

        // Empty groups are skipped, so a group header never appears without entries. The weights
        // 10 to 40 fix the group order.
        val maybeAddItem = { menuItem:ArrayList<DrawerMenuItem>, groupId:String, title:String, weight:Int ->
            if(menuItem.size > 0)
                drawerMenu.addGroupItem(groupId, title, menuItem, weight)

        }
        maybeAddItem(navigationDrawerMenuItems, "navigation", "Navigation", 10)
        maybeAddItem(salesDrawerMenuItems, "sales", "Sales", 20)
        // The utilities list is filled only when a user is present, so this guard matches how the
        // list is built.
        if(hasParams) {
            maybeAddItem(utilitiesDrawerMenuItems, "utilities", "Utilities", 30)
        }
        maybeAddItem(actionsDrawerMenuItems, "action", "Actions", 40)

        SabianUtilities.WriteLog("Found ${drawerMenu._menuItems.size} menu items)")
    }

    /**
     * Each action id is bound to the object it acts on. These are read at registration time, so a
     * null user or warehouse here is registered as null.
     */
    protected open fun initActions() {
        actions.register(ACTION_SALES_PERSON_CURRENT_STOCK, _currentSalesUser)
        actions.register(ACTION_WAREHOUSE_CURRENT_STOCK, _currentWarehouse)
        actions.register(ACTION_WAREHOUSE_REPORT, _currentWarehouse)
        actions.register(ACTION_SALES_REPORT, _currentSalesUser)
    }

    /**
     * Loads home data in two steps: background setup runs first, and InitFinish then finishes on
     * the UI dispatcher.
     */
    fun init(data:SalesHomeData) {
        // Shared holder through which the background step can hand a Throwable to the UI step.
        val error = Ref.ObjectRef<Throwable>()
        // The IO Job is handed to InitFinish so the UI-side step has a handle on the background
        // setup work, which runs on ioDispatcher.
        val job = viewModelScope.launch(ioDispatcher) {
            initSyncJob(data, error)
        }
        viewModelScope.launch(uiDispatcher) {
            InitFinish(job, error, this@SalesMainViewModel).invokeSuspend()
        }
    }

    /**
     * Throws SabianException when the needed context is absent: a warehouse in warehouse mode, or
     * a route otherwise. The second message tells the user that no route is assigned for today.
     */
    @Throws(SabianException::class)
    internal fun updateStatusDetails() {
        val viewIcon:Int
        val subTitle:String
        val title:String
        if(hasWarehouseContext()) {
            val warehouseTerm = terms._warehouseTerm
            if(_currentWarehouse == null)
                throw SabianException(
                    "No $warehouseTerm found"
                )
            title = _currentWarehouse!!.name
            subTitle = "Current $warehouseTerm"
            viewIcon = R.drawable.vc_home_24dp
        } else {
            title = if(_currentRoute != null)
                _currentRoute!!.name
            else throw SabianException(
                "No route assigned",
                "You have no route assigned for you today"
            )
            subTitle = "Current Route"
            viewIcon = R.drawable.vc_directions_bus_24dp
        }
        // The subtitle and icon follow the mode; for example, without a warehouse context a route
        // named "North" gives title "North", subtitle "Current Route" and the bus icon.
        _dashboardStatus = DashboardStatus(101, "Weekly Calendar", subTitle, title, viewIcon)
        // When an equal status is already in the list it is replaced in place; otherwise the card
        // is inserted at the top, shifting everything else down by one.
        val dashboardStatusIndex = _content.indexOf(_dashboardStatus)
        if(dashboardStatusIndex > -1)
            _content[dashboardStatusIndex] = _dashboardStatus
        else
            _content.add(0, _dashboardStatus)
    }

    /**
     * New notifications are inserted from index 1, just after the status card, in the order
     * received. Notifications whose action key matches a locally known notification get that local
     * action as their handler. A null notification array simply clears the old ones.
     */
    internal fun updateNotifications(data:SalesHomeData) {
        //remove all notifications and add the new ones
        _content.removeAll(_notifications)
        _notifications.clear()
        val onlineNotifications = notifications._notifications
        data.notifications?.apply {
            var index = 1
            forEach { notification ->
                val localNotification = onlineNotifications[notification.action]
                localNotification?.apply {
                    notification.setOnNotificationActionListener {_ ->
                        this.action?.invoke(this)
                    }
                }
                // Each insertion raises index, so two notifications land at positions 1 and 2,
                // ahead of whatever was there.
                _content.add(index, notification)
                _notifications.add(notification)
                index += 1
            }
        }
        // Logs the literal "null" when the payload carries no notification array.
        SabianUtilities.WriteLog("Found ${data.notifications?.size ?: "null"} notifications")
    }

    /**
     * Builds the target tiles from the customer array and the sales user's targets. A null array
     * counts as zero customers. For example, 10 customers with 4 checked out today give tiles of
     * 10, 4 and 6.
     */
    internal fun updateTargets(data:SalesHomeData) {
        val allCustomers = data.customers ?: arrayOf()
        val numberOfAllCustomers = allCustomers.size
        // A customer counts as visited only once their check-out is done today; a check-in alone
        // does not count.
        val numberOfVisitedCustomers = allCustomers.toMutableList().filter { customer ->
            customer.hasCheckOutDoneToday()
        }.size

        // The three customer tiles report a tap by posting the tapped item to selectedTargetItem.
        val selectTarget = { item:DashboardItem -> selectedTargetItem.postValue(item) }

        _customerTargetItem = SalesDashboardItem(
            "Total Customers",
            numberOfAllCustomers.toString(),
            R.drawable.vc_person_24dp,
            selectTarget
        )
            .setID(101)
            .setColor(R.color.uwanjani_theme_color)

        _visitedCustomerTargetItem = SalesDashboardItem(
            "Customers Visited",
            numberOfVisitedCustomers.toString(),
            R.drawable.vc_person_24dp,
            selectTarget
        )
            .setID(102)
            .setColor(R.color.uwanjani_theme_color)

        _pendingCustomersTargetItem = SalesDashboardItem(
            "Pending Visits",
            (numberOfAllCustomers-numberOfVisitedCustomers).toString(),
            R.drawable.vc_person_24dp,
            selectTarget
        )
            .setID(103)
            .setColor(R.color.uwanjani_theme_color)

        val targetItems = arrayListOf<SalesDashboardItem>(
            _customerTargetItem,
            _visitedCustomerTargetItem,
            _pendingCustomersTargetItem
        )

        // index is raised before use, so user target tiles get IDs 502, 503 and so on, clear of
        // the 101 to 103 customer tiles.
        var index = 501L
        _currentSalesUser?.targets?.let {targets ->
            targets.forEach {target ->
                index += 1
                var icon = R.drawable.vc_access_time_24dp
                var targetAmount = target.targetAmount.toString()
                target.targetMode?.apply {
                    // When a target mode exists, its description is used as a format string for
                    // the amount and its icon replaces the clock icon; otherwise the raw amount is
                    // shown.
                    targetAmount = String.format(this.getDescription(), target.targetAmount)
                    icon = this.getVectorIcon()
                }
                // Target items don't react to selection
                val ignoreSelection = { _:DashboardItem -> }
                targetItems.add(
                    SalesDashboardItem(
                        "Your Target",
                        targetAmount,
                        icon,
                        ignoreSelection
                    )
                        .setID(index)
                        .setColor(R.color.uwanjani_theme_color)
                )
            }
        }

        // The group always has id 101 and is rebuilt in full on each call.
        _targetGroup = SalesDashboardGroupItem(101, "Targets", targetItems)
        // An equal group already in the list is replaced in place; otherwise it goes in at index
        // 1, directly after the status card.
        val targetIndex = _content.indexOf(_targetGroup)
        if(targetIndex > -1)
            _content[targetIndex] = _targetGroup
        else _content.add(1, _targetGroup)
    }

    /**
     * Replaces every Customer in the dashboard list with the new set, appended at the end in
     * payload order. Each one is wired to this view model for select callbacks, and _customers is
     * left holding a snapshot list.
     */
    internal fun updateCustomers(data:SalesHomeData) {
        _content.removeAll { it is Customer }
        data.customers.forEach { customer ->
            customer.onCustomerSelectListener = this
            _content.add(customer)
        }
        _customers = data.customers.toList()
    }

    /**
     * The background step looks the customer up and fills the holders; the UI step waits on that
     * job and applies the change.
     */
    fun updateCustomer(customer:Customer) {
        // -1 is the "not found" position until the background step sets a real index.
        val index = Ref.IntRef().apply { element = -1 }
        val needsUpdate = Ref.BooleanRef()
        val job = viewModelScope.launch(ioDispatcher) {
            updateCustomerInList(customer, index, needsUpdate)
        }
        viewModelScope.launch(uiDispatcher) {
            awaitCustomerUpdate(job, needsUpdate, customer, index)
        }
    }
    /**
     * The region options are bound to the current route before the add flow starts, so a new
     * customer is tied to that route.
     */
    fun addNewCustomer() {
        customerAction.addNew(_regionOptions.on(_currentRoute))
    }
    /**
     * A tap opens the customer with the current route and region options attached; the true flag
     * is passed through to open.
     */
    override fun onCustomerSelect(customer: Customer, position:Int) {
        _customerOptions.withRoute(_currentRoute)
            .withRouteOption(_regionOptions)
                .on(customer)
            .open(true)
    }
    /**
     * A long press and a contact tap both lead to the same contact action.
     */
    override fun onCustomerLongSelect(customer: Customer, position: Int) {
        _customerOptions.on(customer).contact()
    }
    override fun onCustomerContactClick(customer: Customer, position: Int) {
        _customerOptions.on(customer).contact()
    }
    override fun onCustomerEditClick(customer: Customer, position: Int) {
        _customerOptions.on(customer).edit()
    }
    override fun onSearching() {
        search.postLoading()
    }
    /**
     * An empty result posts the empty state, and in that case _nonCustomers is kept. For a blank
     * query the saved non-customer items go back in front, so clearing a search restores the full
     * dashboard order; the list is then reset so later results don't reuse it.
     */
    override fun onSearched(newList: ArrayList<Any>) {
        val searchQuery = _searcher.getQuery()
        if(newList.isEmpty())
            search.postEmpty()
        else {
            if(SabianUtilities.IsStringEmpty(searchQuery))
                newList.addAll(0, _nonCustomers)
            _nonCustomers = listOf()
            search.postSuccess(StateData.Response(newList))
        }
    }

    override fun onCancel() {
        search.postCancel()
    }
    /**
     * The non-customer items are taken from _allContent, not from the passed list, before the
     * default filtering runs.
     */
    override fun filterBeforeSearch(list: List<Any>):List<Any> {
        val unfilteredList = ArrayList<Any>()
        _allContent.forEach {
            if(it !is Customer) unfilteredList.add(it)
        }
        _nonCustomers = unfilteredList
        return super<OnLinearDataSearchListener>.filterBeforeSearch(list)
    }
    /**
     * Runs the base handling first, then checks this result against the new-outlet and check-out
     * flows.
     */
    override fun initResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.initResult(requestCode, resultCode, data)
        OnActivityHandlers(requestCode, resultCode, data).handle()
    }
    /**
     * Searches always start from _allContent, so each query filters the full set rather than the
     * previous result.
     */
    fun search(text:String) {
        _searcher.search(_allContent,text)
    }
    /**
     * One customer event; a null position or route means none was given.
     */
    data class CustomerSelectData(
        val customer:Customer,
        val position:Int?,
        val currentRoute:SabianRegion?,
        var isLongSelect:Boolean = false
    )
    /**
     * add sends on new and update sends on updated, so observers can insert or replace a row. An
     * update always carries a position.
     */
    class CustomerData {
        val updated = ViewModelData<CustomerSelectData>()
        var new = ViewModelData<CustomerSelectData>()
        fun add(customer: Customer,
                index: Int? = null,
                route: SabianRegion? = null) {
            new.postValue(
                CustomerSelectData(customer, index, route)
            )
        }
        fun update(customer: Customer,
                   index:Int,
                   route: SabianRegion? = null
        ) {
            updated.postValue(
                CustomerSelectData(customer, index, route)
            )
        }

    }
    /**
     * Holds the chosen sort order and runs the sort off the UI thread. The chosen order is also
     * sent to the server as the sortBy parameter in get.
     */
    inner class Sort {
        internal var _sortBy = SortType.NAME_ASCENDING
        /**
         * Rebuilt on every read, with one entry per SortType in declaration order; each entry
         * carries its SortType as its value so the chosen option maps straight back.
         */
        private val sortOptions:List<SabianListModal.ListItem> get() {
            val list = ArrayList<SabianListModal.ListItem>()
            SortType.values().forEach {
                list.add(SabianListModal.ListItem(it.title).apply {
                    setValue(it)
                })
            }
            return list
        }
        var sort = StateLiveData<ArrayList<Any>>()
        fun show() {
            val sortOptions = sortOptions
            listAlert("Sort By",sortOptions,false,SortShow(this))
        }
        /**
         * Posts loading first. Then SortSync runs on ioDispatcher, and SortPost receives that job
         * on uiDispatcher.
         */
        internal fun sort() {
            sort.postLoading()
            val job = viewModelScope.launch(ioDispatcher) {
                SortSync(this@Sort).invokeSuspend()
            }
            viewModelScope.launch(uiDispatcher) {
                SortPost(job, this@Sort,this@SalesMainViewModel).invokeSuspend()
            }
        }
        /**
         * Only customers are sorted. Everything else is lifted out and put back at the front in
         * its old order; for example [status, targets, C2, C1] becomes [status, targets, C1, C2]
         * when the sort places C1 before C2.
         */
        internal fun sortContent() {
            val loggedContent = ArrayList<Any>()
            _content.forEach {
                if(it !is Customer) loggedContent.add(it)
            }
            _content.removeAll(loggedContent)
            _sortBy.sortList.invoke(_content)
            _content.addAll(0, loggedContent)
        }
    }
    /**
     * Adds context and sort parameters and asks the repository for data. A map passed in by the
     * caller is changed in place; the default is a new map on every call.
     */
    fun get(
        params:HashMap<String, String> = HashMap(),
        isRefresh:Boolean = false,
        actions:HashMap<String, IResponseAction>? = null,
    ) {
        val hasContext = hasWarehouseContext()
        if(hasContext) {
            // In warehouse context a current warehouse is required; if it is null this line
            // throws.
            params["currentWarehouseID"] = _currentWarehouse!!.ID.toString()
        }
        params["ContextEnabled"] = hasContext.toString()
        params["sortBy"] = sort._sortBy.parameterName
        // A request is a refresh if the caller asks for one or the screen was opened with
        // forceRefresh.
        val refresh = isRefresh || _needsRefresh
        repository.get(
            params = params,
            refresh,
            actions = actions
        )
    }
    /**
     * Posts the same list instance, so observers see later in-place changes only after the next
     * post.
     */
    internal fun refreshContent() {
        content.postValue(_content)
    }
    /**
     * Removing and then appending moves the customer to the end and replaces an equal entry, so no
     * duplicates build up.
     */
    internal fun updateCustomerToGeneralList(customer: Customer) {
        _allContent.remove(customer)
        _allContent.add(customer)
    }
    /**
     * Sends a new item that carries only the icon and counter to the "offline" entry of the
     * "utilities" group; for example 0 selects the "off" icon and a zero counter.
     */
    private fun updateOfflineNotificationCounter(newValue:Long) {
        val offlineItem:DrawerMenuItem = DrawerMenuItem()
        val hasNotifications = (newValue > 0)
        SabianUtilities.WriteLog("Offline records $newValue")
        val imageResource = if(hasNotifications)
            R.drawable.vc_notifications_active_24dp
        else
            R.drawable.vc_notifications_off_24dp
        offlineItem.setImage(imageResource)
        offlineItem
            .setNotificationCounter(newValue)
            .setNotificationTypeFromCounter()
        drawerMenu.updateMenuItem(
            "utilities",
            "offline",
            offlineItem, true, true
        )

    }
    /**
     * The repository is cleared before the base class tears down.
     */
    override fun onCleared() {
        repository.clear()
        super.onCleared()
    }

    /**
     * Wraps one activity result; each handler returns early unless the request code, result code
     * and data match its own flow.
     */
    internal inner class OnActivityHandlers(
        requestCode: Int,
        resultCode: Int,
        data:Intent?
    ):ActivityLoadHandler(requestCode,resultCode,data) {
        /**
         * Both handlers run on every result, but at most one can match, since each needs its own
         * request code.
         */
        override fun handle() {
            handleNewOutlet()
            handleCheckedOutOutlet()
        }
        private fun handleNewOutlet() {
            if(requestCode == null || requestCode != SalesNewCustomerActivity.ASSIGN_OUTLET_REQUEST_CODE)
                return
            // A cancelled or failed result for the new-outlet request is only logged.
            if(resultCode == null || resultCode != Activity.RESULT_OK) {
                SabianUtilities.WriteLog("No customer assigned")
                return
            }
            // The new outlet is listed first.
            val result = Ref.ObjectRef<Customer>()
            val job = viewModelScope.launch(ioDispatcher) {
                NewOutletLoad(this@OnActivityHandlers, result, this@SalesMainViewModel, 0).invokeSuspend()
            }
            viewModelScope.launch(uiDispatcher) {
                NewOutletAdd(job, this@SalesMainViewModel, result, 0).invokeSuspend()
            }
        }
        private fun handleCheckedOutOutlet() {
            // Only a successful attendance result that carries data goes on to update a customer.
            if(requestCode == null || requestCode != SalesActivity.ATTENDANCE_REQUEST_CODE || resultCode != Activity.RESULT_OK)
                return
            if(data == null)
                return
            val customerID = data!!.getLongExtra(
                "IntentCustomerCheckedOutID",
                -1L
            )
            // -1 is the default when the extra is missing, so only ids of 0 or above continue.
            if(customerID <= -1) {
                SabianUtilities.WriteLog("Nigga No outlet data provided bro")
                return
            }
            // The background step is meant to fill this holder with the customer's list position
            // and the customer, which the UI step then reads.
            val update = Ref.ObjectRef<Pair<Int, Customer>>()
            val job = viewModelScope.launch(ioDispatcher) {
                CheckedOutOutletSync(customerID,this@SalesMainViewModel, update).invokeSuspend()
            }
            viewModelScope.launch(uiDispatcher) {
                CheckedOutOutletUpdate(job, update, this@SalesMainViewModel).invokeSuspend()
            }
        }
    }
}
