/*
 * Builds the state behind a main screen: a dashboard of items grouped into a content list, a
 * drawer menu whose entries depend on whether a user is logged in, and an offline-action counter
 * shown in that drawer. The base view model's lifecycle hooks drive it: initViewModelElements
 * rebuilds the backing collections and drawer, initUIElements posts copies of them, and the event
 * hooks keep at most one observer on the offline-count channel. init(HomeData) rebuilds under a
 * mutex on the IO dispatcher, then posts the resulting copies from the UI dispatcher. Only items
 * present in _dashboardItems when populateDashboard runs appear in the dashboard group.
 */
package com.nortatra.uwanjaniE.viewModels

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.dashboard.models.DashboardGroupItem
import com.nortatra.uwanjani.adapters.dashboard.models.DashboardItem
import com.nortatra.uwanjani.adapters.drawer.models.DrawerHeaderSource
import com.nortatra.uwanjani.adapters.drawer.models.DrawerMenuItem
import com.nortatra.uwanjani.broadcasters.ActionDataLoader
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.operations.managers.OfflineActionManager
import com.nortatra.uwanjani.operations.notifications.OfflineNotificationCenter
import com.nortatra.uwanjani.operations.notifications.SabianDisposable
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.utilities.network.IResponseAction
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.repositories.MainRepository
import com.nortatra.uwanjaniE.structures.json.HomeData
import java.util.HashMap
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The repository and offline manager default to instances built from the application, so callers
 * may pass their own.
 */
class MainViewModel(
    app: Application,
    private val repository: MainRepository = MainRepository(app),
    private val offlineActionManager: OfflineActionManager = OfflineActionManager(app)
) : SabianViewModel(app) {

    /**
     * Handle for the offline-count subscription; null means no subscription is active.
     */
    private var disposable: SabianDisposable? = null
    /**
     * Keyed by item key; a LinkedHashMap keeps insertion order, but populateDashboard re-sorts the
     * items by position anyway.
     */
    private val _dashboardItems = LinkedHashMap<String, DashboardItem>()
    private val dashboardValues get() = _dashboardItems.values

    val data: StateLiveData<HomeData> get() = repository.data
    /**
     * Holds display rows of mixed types; here only the DashboardGroupItem added by
     * populateDashboard.
     */
    private val _content = ArrayList<Any>()
    /**
     * Observers of these receive copies posted by initUIElements or init, never the backing
     * collections.
     */
    var dashboardItems = ViewModelData<LinkedHashMap<String, DashboardItem>>()
    var content = ViewModelData<ArrayList<Any>>()
    var selectedDashboardItem = ViewModelData<Pair<String,DashboardItem>>()
    /**
     * Serializes the bodies of init calls so that one call's clear and refill cannot interleave
     * with another's.
     */
    private val refreshLock = Mutex()

    @Throws(SabianException::class)
    override fun initViewModelElements() {
        super.initViewModelElements()
        // Clearing right before populateDashboard means the group built here starts with no
        // dashboard items.
        _dashboardItems.clear()
        _content.clear()
        populateDashboard()
        initDrawerMenus()
    }

    override fun initUIElements() {
        super.initUIElements()
        // Copies are posted so that later changes to the backing collections do not alter what
        // observers already hold.
        dashboardItems.postValue(LinkedHashMap(_dashboardItems))
        content.postValue(ArrayList(_content))
        drawerMenu.showList()
    }

    override fun initEventSubscriptions() {
        super.initEventSubscriptions()
        // Disposing any earlier subscription first means repeated calls leave a single observer.
        clearEvent()

        disposable = OfflineNotificationCenter.instance.observeOnMainThread<Long>(
            "on.offline.count.change",
            { updateOfflineNotificationCounter(it) }
        )
    }

    override fun clearEventSubscriptions() {
        super.clearEventSubscriptions()
        clearEvent()
    }

    private fun clearEvent(){
        // Setting the field to null after dispose makes a second clearEvent call a no-op.
        disposable?.apply {
            dispose()
            disposable = null
        }
    }

    private fun initDrawerMenus() {
        val isAuth = isUserLoggedIn()

        // The non-null assertion relies on isUserLoggedIn implying that getUser returns a user;
        // the subtitle uses safe calls and falls back to an empty string.
        val title = if (isAuth) getUser()!!.names else currentApplication.resources.getString(com.dorbevan.R.string.app_name)
        val subtitle = if (isAuth) getUser()?.getRoute(false)?.name?:"" else ""
        val header = DrawerHeaderSource(
            title,
            subtitle,
            com.dorbevan.R.drawable.ic_person_outline_black_48dp
        )
        // The header's edit click goes through the same selectItem path as the menu items, under
        // the id "header_menu".
        header.setEditClickListener {
            drawerMenu.selectItem("header_menu", header)
        }.setDisplayImage(isAuth)

        if (isAuth)
            header.setImage(getUser()!!.photoUrl)
        drawerMenu.addHeaderItem("header_menu", header)

        val navItems = ArrayList<DrawerMenuItem>()
        val utilityItems = ArrayList<DrawerMenuItem>()
        val actionItems = ArrayList<DrawerMenuItem>()

        // guest user
        if (!isAuth) {
            // Guests get only the tour and help entries; every other entry is added only for
            // logged-in users.
            navItems.add(
                DrawerMenuItem(
                    currentApplication.getString(R.string.drawer_menu_take_a_tour),
                    R.drawable.vc_directions_walk_24dp,
                    { e -> drawerMenu.selectItem("take_a_tour", e) }).setID("take_a_tour")
            )

            navItems.add(
                DrawerMenuItem(
                    currentApplication.getString(R.string.drawer_menu_help),
                    R.drawable.vc_live_help_24dp,
                    { e -> drawerMenu.selectItem("help", e) }).setID("help")
            )
        }
        else{
            navItems.add(
                DrawerMenuItem(
                    currentApplication.getString(R.string.drawer_menu_home),
                    R.drawable.vc_sabian_home_24dp,
                    { e -> drawerMenu.selectItem("home", e) })
                .setID("home")
            )
            navItems.add(
                DrawerMenuItem(
                    currentApplication.getString(R.string.drawer_menu_messages),
                    R.drawable.vc_message_24dp,
                    { e -> drawerMenu.selectItem("messages", e) })
                .setID("messages")
            )

            // The counter drives the icon: a count of 3 shows the active icon, while 0 shows the
            // off icon.
            val count = offlineActionManager.offlineActionCount
            val showNotifications: Boolean = (count > 0L)
            val offline =
                DrawerMenuItem(
                    currentApplication.getString(R.string.drawer_menu_offline),
                    R.drawable.vc_notifications_off_24dp,
                    { e -> drawerMenu.selectItem("offline", e) })
                    .setHasNotification(true)
                    .setNotificationCounter(count)
                    .setID("offline")
            offline.setNotificationTypeFromCounter()
            offline.setImage(if (showNotifications) R.drawable.vc_notifications_active_24dp else R.drawable.vc_notifications_off_24dp)
            utilityItems.add(offline)
            utilityItems.add(
                DrawerMenuItem(
                    currentApplication.getString(R.string.drawer_menu_offline_troubleshoot),
                    R.drawable.vc_access_time_24dp,
                    { e -> drawerMenu.selectItem("offline_troubleshoot", e) })
                .setID("offline_troubleshoot")
            )
            actionItems.add(
                DrawerMenuItem(
                    currentApplication.getString(R.string.drawer_menu_logout),
                    R.drawable.vc_power_settings_24dp,
                    { e -> drawerMenu.selectItem("logout", e) }).setID("logout")
            )
        }
        // Groups are ordered 1, 100 and 200, and empty lists are skipped, so a guest sees only the
        // Navigation group.
        if (navItems.size > 0)
            drawerMenu.addGroupItem("NAVIGATION_R", "Navigation", navItems, 1)

        if (isAuth) {
            if (utilityItems.size > 0)
                drawerMenu.addGroupItem("UTILITY_R", "Utilities", utilityItems, 100)
        }

        if (actionItems.size > 0)
            drawerMenu.addGroupItem("ACTIONS_R", "Action", actionItems, 200)
    }

    private fun onDatabaseMenuClick(item: DrawerMenuItem) {
        drawerMenu.selectItem("database", item)
    }

    private fun onMainMenuClick(item: DrawerMenuItem) {
        drawerMenu.selectItem("main", item)
    }

    private fun populateDashboard() {
        // sortedBy returns a new list and is stable. For example, positions 2, 0, 0 end up as 0,
        // 0, 2, and the two zeros keep their insertion order.
        val dashboardItems = dashboardValues.sortedBy { it.position }
        for (i in 0 until dashboardItems.size) {
            // Each click action captures its own key and item, so tapping posts that pair to
            // selectedDashboardItem.
            dashboardItems[i].clickAction = { selectDashboardItem(dashboardItems[i].key, dashboardItems[i]) }
        }
        val group = DashboardGroupItem()
            .setTitle("Overview")
            .setDashboardItems(dashboardItems)
        _content.add(group)
    }

    fun init(data: HomeData){
        // Everything inside the lock runs on the IO dispatcher, and its result is a pair of copies
        // taken while the lock is still held.
        val job = viewModelScope.async(ioDispatcher){ refreshLock.withLock {
            _dashboardItems.clear()
            _content.clear()

            /* Download lookups before anything */
            ActionHelpers.init()
            // The payload carries this view model, the parsed data and its raw JSON, so the
            // triggered action can act on both the data and this instance.
            ActionHelpers.getActionDataDownload().trigger(
                ActionDataLoader.Payload<HomeData>()
                    .setAction(1)
                    .setContext(getApplication())
                    .setViewModel(this@MainViewModel)
                    .setSourceContext("viewModel")
                    .setData(data)
                    .setDataJson(data.jsonData)
            )

            // A missing user yields an empty name and route and a null photo URL.
            val names = data.user?.names?:""
            val route = data.user?.currentRoute?.name?:""
            val url = data.user?.photoUrl
            drawerMenu.updateHeader("header_menu", names, route, url)

            // Load observers are notified before populateDashboard, so any items they add through
            // addDashboardItem land in the new group.
            callLoadObservers(ActionViewModelLoad.VIEWMODEL_LOAD_DATA)

            populateDashboard()
            Pair(LinkedHashMap(_dashboardItems), ArrayList(_content))
        } }

        // Waits for the IO job and posts the copies it took, so observers never receive the
        // collections while they are still being cleared or refilled.
        viewModelScope.launch(uiDispatcher){
            // await rethrows any failure from the IO block, in which case nothing below is posted.
            val snapshot = job.await()
            currentUser.postValue(data.user)

            dashboardItems.postValue(snapshot.first)
            content.postValue(snapshot.second)
            notifications.show()
            drawerMenu.reload()
        }
    }

    /**
     * The key is stored on the item as well, which the click action in populateDashboard reports.
     * Reusing a key replaces the item but keeps its original slot in the map.
     */
    fun addDashboardItem(key: String, item: DashboardItem){
        item.key = key
        _dashboardItems[key] = item
    }

    /**
     * The position is what populateDashboard sorts by.
     */
    fun addDashboardItem(key: String, item: DashboardItem, position: Int){
        item.position = position
        addDashboardItem(key, item)
    }

    /**
     * Removal shows on screen only after the next populateDashboard and post.
     */
    fun removeDashboardItem(key: String){
        _dashboardItems.remove(key)
    }

    private fun selectDashboardItem(key: String, item: DashboardItem){
        selectedDashboardItem.postValue(Pair(key, item))
    }

    private fun updateOfflineNotificationCounter(newValue: Long) {
        // A blank item carrying only the icon and counter is passed to updateMenuItem for the
        // "offline" entry in the "UTILITY_R" group. That group is added only for logged-in users.
        val item = DrawerMenuItem()

        val showNotifications: Boolean = newValue > 0
        SabianUtilities.WriteLog("Offline records $newValue")
        item.setImage(if (showNotifications) R.drawable.vc_notifications_active_24dp else R.drawable.vc_notifications_off_24dp)
        item.setNotificationCounter(newValue).setNotificationTypeFromCounter()
        drawerMenu.updateMenuItem("UTILITY_R", "offline", item, true, true)
    }

    /**
     * Delegates to the repository; its results are exposed through data.
     */
    fun get(params: HashMap<String, String>, actions: HashMap<String, IResponseAction>? = null, isRefresh: Boolean = false) { repository.get(params, actions, isRefresh) }

    override fun onCleared() {
        // The repository is cleared before the base class's cleanup runs.
        repository.clear()
        super.onCleared()
    }
}
