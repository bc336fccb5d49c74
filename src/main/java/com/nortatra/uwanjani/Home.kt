/*
 * Runs the app's main screen. It builds one mixed list, `content`, and sends copies of it to a
 * RecyclerView adapter. The list holds a dashboard status card, server notifications, a
 * push-products card and the user's outlets. `onCreate` must pass the `Preferences.init` gate
 * (load triggers, login, GPS) before the layout, views and view models are set up and `load()`
 * asks `MainViewModel` for data. LiveData observers on three view models handle sync, region
 * check-out and end-of-day reports. They update `content`, loaders, toasts and modals. Drawer
 * items, the sort menu, search, the add button and outlet clicks start other activities or modals,
 * and their results come back through `onActivityResult` and the permission callback.
 */
package com.nortatra.uwanjani

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.dorbevan.controls.SabianButtonFloat
import com.dorbevan.extensions.removeAllBy
import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.nortatra.uwanjani.adapters.MainContentListAdapter
import com.nortatra.uwanjani.adapters.drawer.models.DrawerMenuItem
import com.nortatra.uwanjani.adapters.home.models.DashboardStatus
import com.nortatra.uwanjani.adapters.home.models.PushProductsCollectionItem
import com.nortatra.uwanjani.adapters.notifications.SabianNotification
import com.nortatra.uwanjani.broadcasters.ActionActivityLoad
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.helpers.NortatraLocationHelper
import com.nortatra.uwanjani.helpers.NortatraOptions
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.helpers.UwanjaniAuditHelper
import com.nortatra.uwanjani.helpers.UwanjaniHelper
import com.nortatra.uwanjani.helpers.UwanjaniSettings
import com.nortatra.uwanjani.helpers.offline.UwanjaniOfflineHelper
import com.nortatra.uwanjani.history.HistoryActivity
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.maps.RegionMapActivity
import com.nortatra.uwanjani.modals.reports.AddGuidedReportModal
import com.nortatra.uwanjani.modals.reports.AddReportModal
import com.nortatra.uwanjani.operations.ActivityLoadHandler
import com.nortatra.uwanjani.operations.OutletViewOptions
import com.nortatra.uwanjani.operations.RegionViewOptions
import com.nortatra.uwanjani.operations.SabianAppMenu
import com.nortatra.uwanjani.operations.NortatraPermissions
import com.nortatra.uwanjani.outlets.NewOutletActivity
import com.nortatra.uwanjani.outlets.OutletAttendanceActivity
import com.nortatra.uwanjani.services.NortatraServices
import com.nortatra.uwanjani.structures.SabianAppSettings
import com.nortatra.uwanjani.structures.SabianEODReport
import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjani.structures.SabianProductPush
import com.nortatra.uwanjani.structures.SabianRegion
import com.nortatra.uwanjani.structures.SabianRegionAttendance
import com.nortatra.uwanjani.structures.SortType
import com.nortatra.uwanjani.structures.data.OnlineSyncData
import com.nortatra.uwanjani.utilities.activities.LoaderContainerView
import com.nortatra.uwanjani.utilities.search.OutletSearcher
import com.nortatra.uwanjani.viewModels.EODReportsViewModel
import com.nortatra.uwanjani.viewModels.MainViewModel
import com.nortatra.uwanjani.viewModels.RegionAttendanceViewModel

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.joda.time.LocalDateTime

/**
 * The activity is also the outlet selection listener. `updateCustomers`, `setDefaultSettings` and
 * `updateCustomer` give every outlet `this` as its listener, so taps from the adapter arrive in
 * `onOutletSelect`, `onOutletLongSelect`, `onOutletContactClick` and `onOutletEditClick`.
 */
class Home : SabianActivity(), SabianOutlet.OnOutletSelectedListener {
    // ########### CONSTANTS ###########
    companion object {
        /**
         * `onCreateOptionsMenu` passes this ID to `menu.add`, and `onOptionsItemSelected` matches
         * it to open the sort picker.
         */
        private const val MENU_ITEM_SORT: Int = 1019 // Used as ID for Sorting menu item
    }

    // ########### VIEWS ############
    private lateinit var loaderView: LoaderContainerView
    /**
     * `init` fills this from `loaderView`. The sync observer and `updateStatusDetails` use it for
     * loading, error and success states, and its error state offers `load()` as a retry.
     */
    internal lateinit var loader: LoaderContainerView.Loader
    /**
     * Overlay loader used while searching and while sorting asynchronously. `showSuccess` clears
     * it once the work is done.
     */
    internal lateinit var fullLoader: LoaderContainerView.FullLoader
    lateinit var parentContainer: ViewGroup
    lateinit var contentContainer: ViewGroup
    private lateinit var refresher: SwipyRefreshLayout

    /**
     * Always receives a copy made with `toMutableList()` or a separate search result, never
     * `content` itself. In-place edits to `content` therefore appear only after the next
     * `submitList` call.
     */
    internal lateinit var adapter: MainContentListAdapter
    private lateinit var sh: OutletSearcher

    // ########### HANDLERS ##########
    private var reportsHandler: ReportsHandler? = null

    // ########### DATA FIELDS #############
    internal var customerList = ArrayList<SabianOutlet>()
    /**
     * Holds items of any type, but `sort` always moves non-outlet items ahead of the outlets.
     * `customerStartPosition` and `handleNewOutlet` depend on that layout.
     */
    internal var content = ArrayList<Any>()
    /**
     * Starts as newest-added first. The sort picker replaces it, and `sort(ArrayList)` runs its
     * `sortList` on the outlets.
     */
    private var sortType: SortType = SortType.DATE_ADDED_DESCENDING

    // Data Fields
    private var doneOutletIDS = ArrayList<Long>()
    /**
     * Set from `currentUser.getRoute(false)` in `initUserPreferences` and again after every
     * successful sync. A null value means no region is assigned: the status card shows
     * "Unassigned", the success loader is skipped and region-dependent actions are blocked.
     */
    private var currentRoute: SabianRegion? = null
    /**
     * True from `refresh()` until the sync observer sees success or error. While it is true, the
     * LOADING state does not cover the list with the "Loading.." loader, so a pull-to-refresh
     * shows only the swipe indicator. It is also passed to `mainViewModel.get`.
     */
    internal var isRefresh: Boolean = false

    // HomeHelpers
    private var userHasRoute: Boolean = false
    /**
     * The single push-products card currently in `content`, or null. Each sync finds it again with
     * `indexOf` to replace or remove it.
     */
    private var pushItems: PushProductsCollectionItem? = null
    /**
     * Replaced with a new instance at the start of `onCreate`.
     */
    internal var preferences = Preferences()

    /**
     * Subscribed in `onStart` and unsubscribed in `onStop`, so the offline counter only updates
     * while the screen is started.
     */
    private val eventManager = EventManager()

    // Data view objects
    private lateinit var dashboardStatus: DashboardStatus

    // Options
    private val outletOptions = OutletViewOptions<SabianOutlet>(this)
    /**
     * Region checks are run by passing a route to `on(...)` first. `canWork()` gates adding
     * outlets and region check-out, and `canSendReports()` gates end-of-day reports.
     */
    private val regionOptions = RegionViewOptions(this)

    // Notifications List To cover all notifications in the content
    private val notifications = ArrayList<SabianNotification>()

    // ViewModels - Handle data sync
    private lateinit var mainViewModel: MainViewModel
    /**
     * Posts region check-out attendance. Its observer shows the progress dialog and the result,
     * then opens the end-of-day report.
     */
    private lateinit var regionAttendanceViewModel: RegionAttendanceViewModel
    /**
     * Posts end-of-day reports built by `ReportsHandler.sendReport`. Its observer drives the
     * report modal's loader and closes it on success.
     */
    private lateinit var eodViewModel: EODReportsViewModel

    private lateinit var per: NortatraPermissions

    /**
     * A new filtered list is built on every access, in `content` order. It contains the status
     * card, notifications and push card, but no outlets.
     */
    private val nonCustomers: List<Any>
        get() = content.filterNot {
            it is SabianOutlet
        }

    /**
     * Counts the non-outlet items, which equals the index of the first outlet as long as `sort`
     * has kept non-outlets at the front. With a status card, two notifications and a push card,
     * this is 4, so a new outlet goes in at index 4.
     */
    private val customerStartPosition: Int
        get() = nonCustomers.size

    private val customers: List<SabianOutlet>
        get() = content.filterIsInstance<SabianOutlet>()

    private val hasAnyCustomers: Boolean
        get() {
            for (item in content) {
                if (item is SabianOutlet) {
                    return true
                }
            }
            return false
        }

    /**
     * The order matters. `Preferences.init` may redirect to login, show a GPS modal or stop on a
     * load trigger. When it returns false, no layout is set and nothing else runs. `initMenu`
     * wires the drawer actions, and `init` must come before `load` because `load` calls
     * `mainViewModel`, which `initViewModels` creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferences = Preferences()
        if (preferences.init()) {
            setContentView(R.layout.activity_home)

            initMenu()
            init()
            load()

            sabianActivityViewModel.triggerUIEvent()
        }
    }

    /**
     * Binds the views, builds the loaders, the search listener and the adapter, then wires the add
     * button and the view model observers. Last, it shows the first content, which is only the
     * status card.
     */
    private fun init() {
        parentContainer = findViewById(R.id.rll_HomeDashboardParentContainer)
        contentContainer = findViewById(R.id.ll_HomeContentListContainer)
        mainContainer = findViewById(R.id.ll_HomeMainListContainer)
        refresher = findViewById(R.id.srl_HomeRefreshItems)
        refresher.setColorSchemeColors(
            ContextCompat.getColor(
                this,
                R.color.uwanjani_theme_color
            )
        )
        // A swipe calls `refresh()` with its defaults: a full online load, leaving the indicator
        // to the layout's own swipe animation.
        refresher.setOnRefreshListener { refresh() }
        loaderView = LoaderContainerView(parentContainer, mainContainer, refresher)
        loader = loaderView.getLoader()
        fullLoader = loaderView.getFullLoader()

        val listener: OnLinearDataSearchListener = object : OnLinearDataSearchListener {
            override fun onSearching() {
                fullLoader.showLoader("Searching..")
            }

            // `hasList` is read before the non-outlet items are prepended. "0 results found"
            // therefore depends only on matched items, even when the status card and notifications
            // are added back.
            override fun onSearched(newList: ArrayList<Any>) {
                val hasList: Boolean = newList.isNotEmpty()

                // With an empty query, the status card, notifications and push card are put back
                // in front of the results, so clearing the search restores the full screen. With a
                // query, only the matches are shown.
                if (SabianUtilities.IsStringEmpty(sh.getQuery())) {
                    newList.addAll(0, nonCustomers)
                }
                // Submits the search result list directly rather than a copy of `content`, so
                // `content` keeps its full set of items.
                adapter.submitList(newList)

                if (hasList) {
                    fullLoader.showSuccess()
                } else {
                    fullLoader.showError("0 results found", "No results found")
                }
            }

            override fun onCancel() {
                fullLoader.showSuccess()
            }
        }

        sh = OutletSearcher(listener)

        adapter = MainContentListAdapter()
        val rcl: RecyclerView = findViewById(R.id.rcl_HomeContentList)
        // A vertical, non-reversed list.
        rcl.layoutManager = LinearLayoutManager(this@Home, RecyclerView.VERTICAL, false)
        rcl.adapter = adapter

        initNewOutletOptions()
        initViewModels()
        initContent()
    }

    // ViewModels
    private fun initViewModels() {
        initMainViewModel()
        initRegionAttendanceViewModel()
        initEODViewModel()
    }

    private fun initMainViewModel() {
        // The view model is scoped to this activity, and `observe(this)` ties the callbacks to the
        // activity's lifecycle, so they stop once it is destroyed.
        mainViewModel = ViewModelProviders.of(this)[MainViewModel::class.java]
        mainViewModel.getData().observe(
            this,
            { data ->
                val response = data.response
                when (data.status) {
                    // During a pull-to-refresh, the full loader is not shown over the list.
                    StateData.DataStatus.LOADING -> launch(Dispatchers.Main) {
                        if (!isRefresh) {
                            loader.showLoader("Loading..")
                        }
                    }
                    StateData.DataStatus.SUCCESS -> launch(Dispatchers.Main) {
                        // The `!!` and the cast mean a SUCCESS without a response, or with data of
                        // another type, throws here. Preferences are refreshed first so that
                        // `currentUser` and `currentRoute` are current when `updateContent`
                        // rebuilds the drawer header and status card.
                        val syncData = response!!.data as OnlineSyncData
                        preferences.refreshUserPreferences(syncData)
                        updateContent(syncData)
                    }
                    // The refresh flag and indicator are reset so the next swipe works. The error
                    // loader's retry calls `load()`, not `refresh()`, so the retry shows the full
                    // loader.
                    StateData.DataStatus.ERROR -> launch(Dispatchers.Main) {
                        isRefresh = false
                        refresher.isRefreshing = false
                        loader.showError(response!!.title, response.message, { load() }, true)
                    }
                    else -> {}
                }
            })
    }

    private fun initRegionAttendanceViewModel() {
        regionAttendanceViewModel = ViewModelProviders.of(this)[RegionAttendanceViewModel::class.java]
        regionAttendanceViewModel.getData().observe(
            this,
            { data ->
                val response = data.response
                when (data.status) {
                    // Hides the dialog that CREATING opened and shows the server's title and
                    // message in one toast.
                    StateData.DataStatus.ERROR -> {
                        val title: String = response!!.title
                        val message: String = response.message
                        SabianUtilities.hideLoadingDialog()
                        SabianUtilities.DisplayMessage(this@Home, "$title $message")
                    }
                    StateData.DataStatus.CREATING -> SabianUtilities.showLoadingDialog(
                        this@Home,
                        "Checking You Out",
                        "Please wait"
                    )
                    // Once check-out is confirmed, the end-of-day report modal opens with
                    // `validate` set to false. This skips `canAddEndOfDayReport`, and the current
                    // route is then marked as checked out for today.
                    StateData.DataStatus.CREATED -> {
                        SabianUtilities.hideLoadingDialog()
                        val resultMessage: String = if (response!!.isOffline) {
                            "Checked out offline successfully"
                        } else {
                            "Checked out successfully"
                        }
                        SabianUtilities.DisplayMessage(
                            this@Home,
                            resultMessage,
                            SabianToast.MessageType.SUCCESS
                        )
                        showEndOfDayReport(false)

                        // User is checked out. Add a checkout flag
                        currentRoute?.userIsCheckedOutToday = true
                    }
                    else -> {}
                }
            })
    }

    private fun initEODViewModel() {
        eodViewModel = ViewModelProviders.of(this)[EODReportsViewModel::class.java]
        eodViewModel.getData().observe(
            this,
            { data ->
                val response = data.response
                when (data.status) {
                    // Only the modal's loader is hidden and the modal stays open, so the user can
                    // press send again.
                    StateData.DataStatus.ERROR -> {
                        val title: String = response!!.title
                        val message: String = response.message
                        reportsHandler?.addReportModal?.hideLoader()
                        SabianUtilities.DisplayMessage(this@Home, "$title $message")
                    }
                    StateData.DataStatus.CREATING -> reportsHandler?.addReportModal?.showLoader("Sending Report. Please try again")
                    // On success, the modal is closed and the handler dropped. The next
                    // `showEndOfDayReport` then builds a new `ReportsHandler` with a new modal and
                    // reads the checked-out region again.
                    StateData.DataStatus.CREATED -> {
                        reportsHandler?.addReportModal?.hideLoader()
                        val resultMessage: String = if (response!!.isOffline) {
                            "Report has been submitted offline"
                        } else {
                            "Report has been submitted"
                        }
                        SabianUtilities.DisplayMessage(
                            this@Home,
                            resultMessage,
                            SabianToast.MessageType.SUCCESS
                        )
                        reportsHandler?.close()
                        reportsHandler = null
                    }
                    else -> {}
                }
            })
    }

    /**
     * The floating add button is refused when the user has no route. When `currentRoute` is set,
     * the region options must also allow work. The outlet screen's result comes back to
     * `handleNewOutlet` through `ASSIGN_OUTLET_REQUEST_CODE`.
     */
    private fun initNewOutletOptions() {
        val newOutlet: SabianButtonFloat = findViewById(R.id.btn_HomeContentAdd)
        newOutlet.setImageVector(R.drawable.vc_add_24dp)
        newOutlet.setOnClickListener(View.OnClickListener {
            if (!currentUser!!.hasRoute()) {
                SabianUtilities.DisplayModal(
                    this@Home, getString(R.string.add_outlet_error_title),
                    getString(R.string.add_outlet_error_message), "Close",
                    null, null, null
                )
                return@OnClickListener
            }
            if (currentRoute != null) {
                // When the user has a route but `currentRoute` is null, this check is skipped and
                // the new-outlet screen opens.
                if (!regionOptions.on(currentRoute!!).canWork()) return@OnClickListener
            }
            startActivityForResult(Intent(this@Home, NewOutletActivity::class.java), NewOutletActivity.ASSIGN_OUTLET_REQUEST_CODE)
        })
    }

    /**
     * Before the first sync, the list holds only the status card. With no region,
     * `updateStatusDetails` also shows the no-region error loader.
     */
    private fun initContent() {
        content = ArrayList()
        updateStatusDetails()
        adapter!!.submitList(content!!.toMutableList())
    }

    // ************** FACTORY UPDATE CONTENT METHODS **************
    private fun initDrawerMenu() {
        // Attaches actions to drawer entries addressed by group key and item key. These are the
        // validated end-of-day report, region check-out with confirmation, history (which requires
        // a logged-in user) and the region map.
        drawerMenu!!.updateMenuItem("REGION_R", "EOD_R", null) { showEndOfDayReport() }
        drawerMenu!!.updateMenuItem("REGION_R", "REGION_CHECKOUT_R", null) { RegionCheckOutHandler().checkOut() }
        drawerMenu!!.updateMenuItem("NAVIGATION_R", "HIS_R", null) {
            if (NortatraHelper.isUserLoggedIn()) startActivity(
                Intent(
                    this@Home,
                    HistoryActivity::class.java
                )
            ) else SabianUtilities.DisplayModal(this@Home, "Log In", "Please log in to continue", null, null)
        }
        drawerMenu!!.updateMenuItem("NAVIGATION_R", "REGION_MAP_R", null) {
            startActivity(Intent(this@Home, RegionMapActivity::class.java))
        }
    }

    /**
     * Rebuilds the list in a fixed order. The drawer header and status card come first.
     * Notifications are inserted from index 1, and a new push card is appended. Outlets are then
     * merged and sorted, and sorting moves every non-outlet item back ahead of the outlets.
     */
    fun updateContent(data: OnlineSyncData) {
        updateDrawerMenu()
        updateStatusDetails()
        updateNotifications(data)
        updatePushProducts(data)

        // The outlet merge and sort run in their own coroutine on the main thread. The Main
        // coroutine below joins this job before resetting refresh state and submitting, so the
        // adapter never gets a half-merged list.
        val allCustomerSync = launch(Dispatchers.Main) {
            val customerSettings: SabianAppSettings.Outlet? =
                UwanjaniSettings.getSettings(applicationContext).outlet
            val userCustomerActions: Array<String> = customerSettings?.userActions ?: arrayOf()

            // The adapter flags change only when the settings list some actions. A missing or
            // empty list leaves the previous flags as they were. For example, `["edit"]` allows
            // editing and blocks contact.
            if (userCustomerActions.isNotEmpty()) {
                adapter!!.allowOutletEdit = userCustomerActions.contains("edit")
                adapter!!.allowOutletContact = userCustomerActions.contains("contact")
            }

            updateCustomers(data)
            sort()
        }

        launch(Dispatchers.Main) {
            allCustomerSync.join()
            isRefresh = false
            refresher.isRefreshing = false
            adapter.submitList(content.toMutableList())
            // With no region, the error that `updateStatusDetails` placed on the loader is left
            // visible instead of being replaced by success.
            if (currentRoute != null) {
                loader.showSuccess()
            }
        }
    }

    /**
     * Each call builds a new status card. If `indexOf` finds an equal card (by `DashboardStatus`'s
     * own equality), it is replaced in place; otherwise the card is inserted at index 0. With no
     * route, the loader also shows the no-region error with `load()` as retry.
     */
    private fun updateStatusDetails() {
        var regionName: String
        if (currentRoute != null) {
            regionName = currentRoute!!.name
        } else {
            regionName = ""

            loader!!.showError(
                getString(R.string.no_regions_assigned_error_title),
                getString(R.string.no_regions_assigned_error),
                { load() }, true
            )

            regionName = "Unassigned"
        }
        dashboardStatus = DashboardStatus(101, "Weekly Calendar", "Current Region", regionName, R.drawable.vc_directions_bus_24dp)

        val index: Int = content!!.indexOf(dashboardStatus)
        if (index > -1) {
            content!![index] = dashboardStatus
        } else {
            content!!.add(0, dashboardStatus!!)
        }
    }

    /**
     * Handles three cases. If the products are null or empty, an existing card is removed. If
     * there are products and a card exists, its products are replaced in place. If there are
     * products but no card, a new card is appended at the end, and the later `sort` moves it ahead
     * of the outlets.
     */
    private fun updatePushProducts(data: OnlineSyncData) {
        val pushIndex: Int = if (pushItems != null) {
            content!!.indexOf(pushItems!!)
        } else {
            -1
        }
        SabianUtilities.WriteLog("Push index is $pushIndex")

        val pushItemsExist: Boolean = pushIndex > -1
        // Removes the card only if it was found. `pushIndex` is still valid here because nothing
        // changes `content` between the lookup and this removal.
        val reactionCallback = Runnable {
            if (pushItemsExist) {
                content!!.removeAt(pushIndex)
                pushItems = null
            }
        }
        val products: Array<SabianProductPush>? = data.pushProducts
        if (products != null) {
            if (products.isEmpty()) {
                reactionCallback.run()
            } else {
                val newProducts: List<SabianProductPush> = listOf(*products)
                if (pushItemsExist) {
                    pushItems!!.setProducts(newProducts)
                    content!![pushIndex] = pushItems!!
                } else {
                    pushItems = PushProductsCollectionItem(101, newProducts)
                    content!!.add(pushItems!!)
                }
                SabianUtilities.WriteLog("Found " + products.size + " push products bruh")
            }
        } else {
            reactionCallback.run()
            SabianUtilities.WriteLog("No push products found bruh")
        }
    }

    /**
     * The previous sync's notifications are removed first, and the new ones go in at indices 1, 2,
     * 3 and so on, right after the status card. For example, two notifications land at 1 and 2.
     */
    private fun updateNotifications(data: OnlineSyncData) {
        content!!.removeAll(notifications)
        notifications.clear()
        val actionListeners: Map<String, SabianNotification.OnNotificationActionListener> = notificationActions

        if (data.notifications != null) {
            var insertIndex: Int = 1
            for (notification in data.notifications) {

                // Actions for all Home Notifications
                val notificationActionListener: SabianNotification.OnNotificationActionListener? =
                    actionListeners[notification.action]
                if (notificationActionListener != null) {
                    notification.setOnNotificationActionListener { n: SabianNotification -> notificationActionListener.onClick(n) }
                }
                content!!.add(insertIndex, notification)
                notifications.add(notification)
                insertIndex++
            }
        }
        SabianUtilities.WriteLog("Found " + data.notifications?.size + " notifications")
    }

    /**
     * Null `outlets` is treated as an empty array, which removes every outlet from `content`.
     * Outlets missing from the new result are dropped using `SabianOutlet` equality. The others
     * are replaced at their index or appended, then `sort` orders them.
     */
    private fun updateCustomers(data: OnlineSyncData) {
        val list: Array<SabianOutlet> = (if (data.outlets != null) data.outlets else arrayOf())
        customerList = ArrayList(list.toMutableList())

        // Add the customer list to UwanjaniHelper
        val tempList: ArrayList<SabianOutlet> = ArrayList<SabianOutlet>()
        // `UwanjaniHelper` gets its own list object rather than `customerList` itself.
        tempList.addAll(customerList)
        UwanjaniHelper.setOutlets(tempList)

        doneOutletIDS = UwanjaniAuditHelper.getDoneOutletIDS(applicationContext, false)

        // Remove and exclude all current customers that have not been returned in the current result
        content.removeAllBy {
            it is SabianOutlet && !customerList.contains(it)
        }

        var index: Int
        for (customer in customerList) {
            // The checked mark comes from the outlet's own `hasCheckOutDoneToday()`. Every synced
            // outlet also gets this activity as its selection listener.
            customer.setChecked(customer.hasCheckOutDoneToday())
            customer.onOutletSelectedListener = this

            index = content.indexOf(customer)
            if (index > -1) {
                content.set(index, customer)
            } else {
                content.add(customer)
            }
        }
    }

    /**
     * The edited outlet gets this activity as its listener, then replaces the entry that `indexOf`
     * finds.
     */
    private fun updateCustomer(customer: SabianOutlet) {
        var wasUpdated = false

        // wasUpdated is written in the update job on the main thread and read only after join. An
        // outlet not in content causes no resubmit.
        val updateJob = launch(Dispatchers.Main) {
            setDefaultSettings(customer)

            val index: Int = content!!.indexOf(customer)
            if (index > -1) {
                content!![index] = customer
                wasUpdated = true
            }
        }
        launch(Dispatchers.Main) {
            updateJob.join()
            if (wasUpdated) {
                adapter.submitList(content.toMutableList())
            }
        }
    }

    private fun updateDrawerMenu() {
        // The header shows the user's names and the route name, or "Unassigned" when there is no
        // route.
        drawerMenu!!.updateHeader(currentUser!!.names, currentRoute?.name ?: "Unassigned")
    }

    /**
     * Each of the three handlers returns early unless the request code and result code match.
     * Calling all of them in `handle()` is how a single activity result reaches the right one.
     */
    private inner class OnActivityHandlers(requestCode: Int, resultCode: Int, data: Intent?) :
        ActivityLoadHandler(requestCode, resultCode, data) {
        override fun handle() {
            handleNewOutlet()
            handleCheckedOutOutlet()
            handleEndOfDayReport()
        }

        /**
         * The `data!!` throws if the OK result came without an intent. The outlet is parsed from
         * the "newOutletResults" JSON extra with Gson and inserted at the first outlet slot, so it
         * appears at the top of the outlets until the next sort.
         */
        private fun handleNewOutlet() {
            if (requestCode != NewOutletActivity.ASSIGN_OUTLET_REQUEST_CODE) return
            if (resultCode != Activity.RESULT_OK) return

            val insertIndex: Int = customerStartPosition
            val stringExtra: String? = data!!.getStringExtra("newOutletResults")
            val newOutlet: SabianOutlet =
                SabianUtilities.GetStandardGson().fromJson<SabianOutlet>(stringExtra, SabianOutlet::class.java)

            setDefaultSettings(newOutlet)
            content!!.add(insertIndex, newOutlet)
            adapter!!.submitList(content!!.toMutableList())
        }

        // Handle user returning from an activity upon checking out a customer
        private fun handleCheckedOutOutlet() {
            if (requestCode != OutletAttendanceActivity.ATTENDANCE_REQUEST_CODE) return
            if (resultCode != Activity.RESULT_OK) return
            if (data == null) return

            SabianUtilities.WriteLog("Nigga Sales Received check out result for customer")
            // -1 is the default used when the extra is missing, and it ends the handling.
            val checkedOutID: Long =
                data!!.getLongExtra("IntentOutletCheckedOutID", -1L)

            if (checkedOutID == -1L) {
                SabianUtilities.WriteLog("Nigga No outlet data provided bro")
                return
            }

            // The lookup uses a sample outlet with only its ID set. It finds the listed outlet
            // only if `SabianOutlet` equality matches on that ID.
            val checkOutSample: SabianOutlet = SabianOutlet().setOutletID(checkedOutID)
            val index: Int = content!!.indexOf(checkOutSample)
            if (index > -1) {
                val existingData: SabianOutlet = (content!![index] as SabianOutlet)
                existingData.setChecked(true)
                existingData.setLastModifiedDate(SabianUtilities.getCurrentDateString())

                content!![index] = existingData
            } else {
                SabianUtilities.WriteLog("Nigga No list outlet data exists with id $checkedOutID")
                return
            }

            // Reloads from offline data only and shows the refresh indicator, so the checked state
            // is reconciled with stored data.
            refresh(true, true)
        }

        /**
         * A photo result from the report modal's camera request is added to the open modal. If no
         * handler exists, nothing happens, and any exception is only logged.
         */
        private fun handleEndOfDayReport() {
            if (requestCode != AddReportModal.INTENT_ADD_REPORT_PHOTO) return
            if (resultCode != Activity.RESULT_OK) return

            try {
                reportsHandler?.addReportModal?.addPhotoItem()
                SabianUtilities.WriteLog("Photo taken")
            } catch (e: Exception) {
                e.printStackTrace()
                SabianUtilities.WriteLog("Photos error bro " + e.message)
            }
        }
    }

    /**
     * Gates startup and holds the user's region state. `init` must return true before `onCreate`
     * builds any views.
     */
    internal inner class Preferences {
        fun init(): Boolean {
            NortatraHelper.init(applicationContext)

            per = NortatraPermissions(this@Home)  // Request For the permissions
            // When the superclass's load-trigger check says not to proceed, `onCreate` stops
            // before any layout is set.
            if (!canProceedAfterLoadActionTriggers) {
                return false
            }

            // Check For Login
            if (!NortatraHelper.isUserLoggedIn()) {
                // Redirect the user to the login page
                val intent = Intent(this@Home, LoginActivity::class.java)
                // These flags clear the task, so pressing back on the login screen does not return
                // to this unauthenticated Home.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
                return false
            }

            // Show User Error Message
            if (!NortatraSystem.isGpsStatusOn(applicationContext)) {
                // Both buttons finish Home. "Turn On" opens the system location settings first.
                // Returning false keeps the screen from being built while GPS is off.
                SabianUtilities.DisplayModal(
                    this@Home, getString(R.string.gps_off_error_title),
                    getString(R.string.gps_off_error_message), "Turn On", "Cancel",
                    View.OnClickListener {
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                        finish()
                    }, View.OnClickListener { finish() }
                )
                return false
            }

            // Start Location Service
            initLocationService()

            // Current Regions
            initUserPreferences()

            return true
        }

        fun initUserPreferences() {
            // Reads the route and the has-route flag from whatever `currentUser` holds at that
            // moment, so `refreshUserPreferences` must replace the user before calling this.
            currentRoute = currentUser!!.getRoute(false)
            userHasRoute = currentUser!!.hasRoute()
            doneOutletIDS = UwanjaniAuditHelper.getDoneOutletIDS(applicationContext, false)
        }

        fun refreshUserPreferences(data: OnlineSyncData) {
            // The synced user replaces the current one, and the synced routes are attached to it
            // before the route is read again.
            currentUser = data.user
            currentUser!!.routes = data.routes

            currentRoute = currentUser!!.getRoute(false)

            initUserPreferences()
        }
    }

    /**
     * Holds one RxJava subscription to offline-record counts, delivered on the main thread.
     * `unSubscribe` disposes it and clears the field, and the next `subscribe` creates a fresh
     * one.
     */
    private inner class EventManager {
        private var offlineNotificationObserver: Disposable? = null
        fun subscribe() {
            offlineNotificationObserver = UwanjaniOfflineHelper.getOfflineChangeEvent()
                .observeOn(AndroidSchedulers.mainThread()).subscribe { newValue: Long ->
                    updateOfflineNotificationCounter(
                        newValue
                    )
                }
        }

        fun unSubscribe() {
            if (offlineNotificationObserver != null) {
                offlineNotificationObserver!!.dispose()
            }
            offlineNotificationObserver = null
        }

        /**
         * Does nothing until the drawer exists. For example, a count of 3 gives the active icon,
         * counter 3 and the DANGER type, while 0 gives the off icon and the NORMAL type.
         */
        private fun updateOfflineNotificationCounter(newValue: Long) {
            if (drawerMenu == null) return
            val item = DrawerMenuItem()
            SabianUtilities.WriteLog("Offline records $newValue")
            val hasOfflineRecords: Boolean = newValue > 0
            val drawable: Int = if (hasOfflineRecords) {
                R.drawable.vc_notifications_active_24dp
            } else {
                R.drawable.vc_notifications_off_24dp
            }

            item.setImage(drawable)
            item.setNotificationCounter(newValue)
                .setNotificationType(if (hasOfflineRecords) DrawerMenuItem.NOTIFICATION_TYPE.DANGER else DrawerMenuItem.NOTIFICATION_TYPE.NORMAL)

            drawerMenu!!.updateMenuItem("UTILITY_R", "OFFLINE_R", item)
        }
    }

    /**
     * Created on demand by `showEndOfDayReport` or the phone-state permission result. It owns one
     * guided report modal and is set to null after a report posts successfully.
     */
    open inner class ReportsHandler : AddReportModal.OnModalListener {
        private val checkedOutRegionExists: Boolean
        private var checkedOutRegion: SabianRegion?
        lateinit var addReportModal: AddReportModal

        /**
         * The report region is the user's current route. When there is none, the stored
         * "lastRegionCheckOutID" is parsed as a long. A non-numeric value is logged and leaves the
         * region null. `checkedOutRegionExists` reflects only the current route.
         */
        init {
            checkedOutRegion = currentUser!!.getRoute(false)
            checkedOutRegionExists = checkedOutRegion != null
            if (checkedOutRegion == null) {
                // Check To see if the user had checked out today
                val checkedOutRegionID: String? = NortatraOptions.getOption("lastRegionCheckOutID", null)
                if (checkedOutRegionID != null) {
                    try {
                        checkedOutRegion = SabianRegion().setRouteID(checkedOutRegionID.toLong())
                    } catch (e: NumberFormatException) {
                        SabianUtilities.WriteLog("No last region check out $checkedOutRegionID")
                    }
                }
            }
            initAddGuidedReportModal()
        }

        // Init The Note Report Adding Modal
        private fun initAddGuidedReportModal() {
            addReportModal = AddGuidedReportModal(this@Home)
            addReportModal.setOnModalListener(this)
        }

        /**
         * Requires the user to have a route, then asks the region options whether reports may be
         * sent for `currentRoute`.
         */
        fun canAddEndOfDayReport(): Boolean {
            if (!currentUser!!.hasRoute()) {
                SabianUtilities.DisplayModal(this@Home, "Oops", "You can only add a report if you have a region assigned", null, null)
                return false
            }

            if (!regionOptions.on(currentRoute!!).canSendReports()) {
                return false
            }
            return true
        }

        /**
         * The drawer is closed first because the report action is started from a drawer item.
         */
        fun showReportsModal() {
            drawerMenu!!.closeDrawer()
            addReportModal.show()
        }

        /**
         * Sending requires the phone-state permission. If it is missing, the permission is
         * requested and the method returns, and `onRequestPermissionsResult` calls `sendReport`
         * again once it is granted. An empty report is rejected. Coordinates default to 0.0, 0.0
         * when no location is available.
         */
        fun sendReport() {
            if (!per!!.checkPermissionsForPhoneState()) {
                per!!.requestPermissionForPhoneState()
                return
            }

            if (SabianUtilities.IsStringEmpty(addReportModal.report)) {
                SabianUtilities.DisplayMessage(this@Home, "Report is empty")
                return
            }

            var longitude = 0.0
            var latitude = 0.0
            val coordinates: Map<String, Double>? = NortatraLocationHelper.getCurrentCoordinates(applicationContext)
            if (coordinates != null) {
                longitude = coordinates["longitude"]!!
                latitude = coordinates["latitude"]!!
            }

            val report = SabianEODReport()
            report.setUserID(currentUser!!.UserID)
            report.setReport(addReportModal.report)
            report.setDeviceTime(LocalDateTime.now().toString())
            report.setLongitude(longitude)
            report.setLatitude(latitude)
            report.setPhotoCollection(addReportModal.getPhotoItems())

            if (per!!.checkPermissionsForPhoneState()) {
                report.setDeviceID(NortatraSystem.getDeviceID(this@Home))
            }

            report.setCompanyID(currentUser!!.companyID)

            // Report would only be linked to one
            if (checkedOutRegion != null) {
                report.setRegionID(checkedOutRegion!!.RouteID)
            }
            eodViewModel.post(report, HashMap())
        }

        override fun onClickSend(modal: AddReportModal) {
            sendReport()
        }

        /**
         * Dismisses the modal only when it is showing, so calling this twice is harmless.
         */
        fun close() {
            if (addReportModal.isShowing) {
                addReportModal.dismiss()
            }
        }
    }

    /**
     * Check-out runs in three steps: validation, a confirmation modal, then posting the
     * attendance. The outcome arrives in the region attendance observer.
     */
    open inner class RegionCheckOutHandler {
        fun checkOut() {
            if (!canDoRouteCheckOut()) {
                return
            }
            SabianUtilities.DisplayModal(
                this@Home, getString(R.string.confirm),
                getString(R.string.route_checkout_confirm_message),
                View.OnClickListener { doRouteCheckOut() }, View.OnClickListener { })
        }

        // Returns true if all route checkout validations pass. Shows the user an error if otherwise
        private fun canDoRouteCheckOut(): Boolean {
            // Fails when the user has no route or `currentRoute` is null. Otherwise the decision
            // is left to the region options' `canWork()`.
            if (!currentUser!!.hasRoute() || currentRoute == null) {
                SabianUtilities.DisplayModal(
                    this@Home, getString(R.string.no_region_assigned_title),
                    getString(R.string.no_region_assigned), null, null
                )
                return false
            }
            return regionOptions.on(currentRoute!!).canWork()
        }

        // Update Check out for the user
        private fun doRouteCheckOut() {
            val currentLatLng: Map<String, Double>? = NortatraLocationHelper.getCurrentCoordinates(applicationContext)
            var longitude = 0.0
            var latitude = 0.0
            if (currentLatLng != null) {
                longitude = currentLatLng["longitude"]!!
                latitude = currentLatLng["latitude"]!!
            }

            // Create the attendance for CheckOut
            val attendance = SabianRegionAttendance()
            attendance.setLatitude(latitude)
            attendance.setLongitude(longitude)
            // Falls back to -1 when `currentRoute` is null at the time of posting.
            attendance.setRegionID(if (currentRoute != null) currentRoute!!.RouteID else -1L)
            attendance.setCheckOutTime(NortatraSystem.getCurrentDateString())
            attendance.setUserID(currentUser!!.UserID)

            regionAttendanceViewModel.post(attendance, HashMap())
        }
    }

    // ***************** ALL SALES NETWORK REQUEST METHODS *******************
    internal fun load(onlyFromOffline: Boolean = false) {
        val coordinates: HashMap<String, String> = HashMap()
        coordinates["UserID"] = (currentUser?.UserID ?: -1L).toString()
        coordinates["CompanyID"] = (currentUser?.companyID ?: -1L).toString()

        val currentCoordinates: Map<String, Double>? = NortatraLocationHelper.getCurrentCoordinates(applicationContext)
        var longitude = 0.0
        var latitude = 0.0
        if (currentCoordinates != null) {
            longitude = currentCoordinates["longitude"]!!
            latitude = currentCoordinates["latitude"]!!
        }

        coordinates["Latitude"] = latitude.toString()
        coordinates["Longitude"] = longitude.toString()
        coordinates["RouteID"] = (currentRoute?.RouteID ?: -1L).toString()

        mainViewModel.get(coordinates, onlyFromOffline, defaultResponseActions, isRefresh)
    }

    // Groups Regular Load and Refresh into One
    private fun refresh(onlyFromOffline: Boolean = false, updateRefreshLayout: Boolean = false) {
        // The indicator is switched on here only when asked, because a swipe already shows it.
        // `isRefresh` is set before `load` so the LOADING state skips the full loader.
        if (updateRefreshLayout) refresher!!.isRefreshing = true
        isRefresh = true

        load(onlyFromOffline) // Calls ViewModel To GetAll User Info
    }

    private fun setDefaultSettings(customer: SabianOutlet) {
        customer.onOutletSelectedListener = this
    }

    /**
     * Searches the whole `content` list. Results come back to the listener built in `init`.
     */
    private fun search(query: String) {
        sh!!.search(content, query)
    }

    /**
     * Lists every `SortType` by title. Choosing one stores it and runs an asynchronous sort that
     * resubmits the list or reruns the current search.
     */
    private fun showSortOptions() {
        val sorts: Array<SortType> = SortType.values()
        val size: Int = sorts.size

        val modal: SabianListModal = SabianListModal(this@Home)
        modal.setTitle("Sort By")
        modal.enableSearch = false

        for (i in 0 until size) {
            modal.addListItem(
                SabianListModal.ListItem(sorts[i].title)
                    .setValue(sorts[i])
            )
        }

        modal.setOnListItemSelectedListener { item: SabianListModal.ListItem, _: SabianListModal ->
            sortType = (item.getValue() as SortType)
            sort(true, true)
        }
        modal.show()
    }

    /**
     * `sortBlock` takes out the non-outlet items, sorts what remains and puts them back at the
     * front in their original order. `refreshBlock` submits a copy when there is no query, or
     * reruns the search so the results follow the new order. `updateContent` uses the default
     * synchronous call without a refresh because it submits the list itself.
     */
    private fun sort(refreshList: Boolean = false, async: Boolean = false) {
        val sortBlock = Runnable {
            // This snapshot is taken before `removeAll`, so the same items, in the same order, are
            // put back at index 0.
            val nonCustomers: List<Any> = this@Home.nonCustomers
            content.removeAll(nonCustomers)

            sort(content)

            content.addAll(0, nonCustomers)
        }

        val refreshBlock = Runnable {
            if (SabianUtilities.IsStringEmpty(sh!!.getQuery())) {
                if (refreshList) {
                    adapter!!.submitList(content!!.toMutableList())
                }
            } else {
                if (refreshList) search(sh!!.getQuery())
            }
        }

        // The sort runs in its own coroutine. A main-thread coroutine joins it before refreshing
        // the list and hiding the "Sorting.." loader.
        if (async) { // Sort Asynchronously
            fullLoader!!.showLoader("Sorting..")

            val syncJob = launch { sortBlock.run() }
            launch(Dispatchers.Main) {
                syncJob.join()
                refreshBlock.run()
                fullLoader.showSuccess()
            }
        } else {  // Sort Synchronously
            sortBlock.run()
            refreshBlock.run()
        }
    }

    /**
     * Sorts the given list in place using the current sort type's `sortList`.
     */
    private fun sort(customers: ArrayList<Any>) {
        sortType.sortList.invoke(customers)
    }

    // ***************** SABIAN ACTIVITY METHODS *******************
    override fun onLoadTrigger() {
        ActionHelpers.init()

        ActionHelpers.getActionActivityLoad().trigger(
            this@Home, ActionActivityLoad.buildPayload()
                .setLaunchType(ActionActivityLoad.ACTIVITY_LOAD_CREATE)
                .setCanProceed(true)
                .setActivity(this@Home)
                .setMain(true)
        )
    }

    // Customer Options
    override fun onOutletSelect(outlet: SabianOutlet, position: Int) {
        outletOptions
            .withRoute(currentRoute).withRouteOption(regionOptions)
            .on(outlet).open(true)
    }

    /**
     * A long press and the contact button both lead to the same contact action.
     */
    override fun onOutletLongSelect(outlet: SabianOutlet, position: Int) {
        outletOptions
            .withRoute(currentRoute).withRouteOption(regionOptions)
            .on(outlet).contact()
    }

    override fun onOutletContactClick(outlet: SabianOutlet, position: Int) {
        outletOptions
            .withRoute(currentRoute).withRouteOption(regionOptions)
            .on(outlet).contact()
    }

    /**
     * When editing finishes, `updateCustomer` swaps the edited outlet into `content` and resubmits
     * the list.
     */
    override fun onOutletEditClick(outlet: SabianOutlet, position: Int) {
        outletOptions
            .withRoute(currentRoute).withRouteOption(regionOptions)
            .on(outlet).edit { editedOutlet: SabianOutlet ->
                updateCustomer(
                    editedOutlet
                )
            }
    }

    // Initialize Menu
    override fun initMenu() {
        // The search hooks are set before `super.initMenu()` builds the menu. Typing and
        // submitting both search, and a null query becomes an empty one, which restores the full
        // list through the empty-query branch.
        appMenu?.setAllowSearch(true)
        appMenu?.setOnSearchListener(object : SabianAppMenu.OnSearchListener {
            override fun onSearchOpen() {}
            override fun onSearch(query: String?) {
                search(query ?: "")
            }

            override fun onSearchSubmit(query: String?, searchView: SearchView) {
                search(query ?: "")
            }

            override fun onSearchClose() {}
        })
        super.initMenu()
        initDrawerMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The superclass builds its items first. The sort item is then added with order 1, always
        // shown as an action, and the superclass's return value is passed on.
        val options: Boolean = super.onCreateOptionsMenu(menu)

        // Add Sort Item
        val menuItem: MenuItem = menu.add(0, MENU_ITEM_SORT, 1, "Sort")
        menuItem.icon = VectorDrawableCompat.create(
            resources, R.drawable.vc_sort_white_24dp,
            null
        )
        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)

        return options
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == MENU_ITEM_SORT) {
            showSortOptions()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A new handler is built for each result, and it routes the result by request code.
        OnActivityHandlers(requestCode, resultCode, data).handle()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty results array ends handling early. The location request starts the geo service
        // whether or not it was granted, while a granted phone-state request sends the pending
        // report, creating the handler if needed.
        if (grantResults.isEmpty()) return
        val hasPermission: Boolean = grantResults.first() == PackageManager.PERMISSION_GRANTED

        when (requestCode) {
            NortatraPermissions.LOCATION_PERMISSION_REQUEST -> NortatraServices.startGeoService(this@Home)
            NortatraPermissions.PHONE_STATE_PERMISSION_REQUEST -> if (hasPermission) {
                if (reportsHandler == null) reportsHandler = ReportsHandler()
                reportsHandler!!.sendReport()
            }
        }
    }

    // Initialize Drawer Layout
    override fun initDrawerLayout(): Boolean {
        // Binds the drawer views that the superclass uses. Returning true tells the superclass the
        // drawer is present.
        drawerLayout = findViewById(R.id.drl_SabianMainDrawer)
        drawerContainer = findViewById(R.id.ll_SabianDrawerContainer)
        drawerOptionRecyclerList = findViewById(R.id.lst_SabianDrawerItems)

        return true
    }

    override fun onStart() {
        super.onStart()
        // The offline counter subscription lasts only while the activity is started.
        eventManager.subscribe()
    }

    override fun onStop() {
        // Disposed before `super.onStop()`, so no counter update reaches the drawer after the
        // activity has stopped.
        eventManager.unSubscribe()
        super.onStop()
    }

    /**
     * The handler is created once and reused until a report posts. With `validate` set to false,
     * as after region check-out, the route and report-permission checks are skipped and the modal
     * opens directly.
     */
    private fun showEndOfDayReport(validate: Boolean = true) {
        if (reportsHandler == null) reportsHandler = ReportsHandler()

        val canAddReport: Boolean = if (validate) reportsHandler!!.canAddEndOfDayReport() else true
        if (canAddReport) reportsHandler!!.showReportsModal()
    }

}
