/*
 * Shows the salesperson's customer list and sends each user action on it to another screen.
 * onCreate builds the views, then the observers on SalesMainViewModel, then the menu, and carries
 * on only if the view model accepts the intent extras; the first load waits for onViewModelReady.
 * The view model's LiveData streams drive the screen: the main load state switches the loader,
 * content, search and sort results replace the adapter list, and customerAction events open
 * customer, map and new-customer screens. String keys from the drawer and from view-model actions
 * are mapped to the activities they launch.
 */
package com.nortatra.uwanjaniE.modules.sales.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjaniE.broadcasters.EActionActivityLoad
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.dorbevan.controls.SabianButtonFloat
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.MessagesActivity
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.broadcasters.ActionNotificationLoad
import com.nortatra.uwanjani.database.DatabaseManager
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.maps.OutletMapActivity
import com.nortatra.uwanjani.maps.RegionMapActivity
import com.nortatra.uwanjani.operations.SabianAppMenu
import com.nortatra.uwanjani.sockets.models.RouteChangeEventItem
import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjani.utilities.activities.LoaderContainerView
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.activities.EOfflineActivity
import com.nortatra.uwanjaniE.activities.EOfflineTroubleShootActivity
import com.nortatra.uwanjaniE.activities.Home
import com.nortatra.uwanjaniE.modules.sales.activities.customers.SalesNewCustomerActivity
import com.nortatra.uwanjaniE.modules.sales.activities.deposits.SalesDepositsActivity
import com.nortatra.uwanjaniE.modules.sales.activities.expenses.SalesExpensesActivity
import com.nortatra.uwanjaniE.modules.sales.adapters.SalesContentListAdapter
import com.nortatra.uwanjaniE.modules.sales.operations.CustomerViewOptions
import com.nortatra.uwanjaniE.modules.sales.operations.RouteViewOptions
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.structures.models.SalesHomeData
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesMainViewModel
import com.nortatra.uwanjaniE.modules.warehouse.activities.WarehouseSingleActivity
import com.nortatra.uwanjaniE.modules.sales.activities.reports.SalesReportListActivity
import com.nortatra.uwanjaniE.modules.sales.activities.warehouse.reports.SalesWarehouseReportListActivity
import com.nortatra.uwanjaniE.structures.SalesPerson
import com.nortatra.uwanjaniE.structures.WareHouse

open class SalesHomeActivity : SalesActivity() {

    /**
     * Built by sabianViewModels from the given factory; it is open, so a subclass can supply its
     * own view model and still reuse every observer below.
     */
    protected open val mainViewModel: SalesMainViewModel by sabianViewModels { SalesMainViewModel(application) }

    private lateinit var loaderView: LoaderContainerView
    /**
     * Shows the state of the main dashboard load, while fullLoader covers the list during
     * searching and sorting.
     */
    private lateinit var loader: LoaderContainerView.Loader
    private lateinit var fullLoader: LoaderContainerView.FullLoader
    lateinit var parentContainer: ViewGroup
    lateinit var contentContainer: ViewGroup

    private lateinit var refresher: SwipyRefreshLayout
    private lateinit var adapter: SalesContentListAdapter
    /**
     * Set true by the swipe gesture and then handed to loader.showLoader on each later LOADING
     * state.
     */
    private var isRefresh: Boolean = false

    protected lateinit var customerViewOptions: CustomerViewOptions
    protected lateinit var routeViewOptions: RouteViewOptions

    var allCanCheckInMoreThanOnce = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ent_activity_sales_home)

        // Views must exist before initViewModel, because its observers write to adapter, loader
        // and fullLoader.
        initUIElements()

        initViewModel()

        initMenu()

        // When init rejects the extras, creation stops here and the two option helpers below are
        // not built; viewCustomer, contactCustomer and editCustomer depend on them.
        if(! mainViewModel.init(intent.extras)) {
            //this activity is no longer valid
            return
        }

        routeViewOptions = RouteViewOptions(this)
        customerViewOptions = CustomerViewOptions(this)

        triggerPageEvent(EActionActivityLoad.ACTIVITY_LOAD_UI)

    }

    /**
     * The first load is held back until the base class reports the view model ready, not started
     * in onCreate.
     */
    override fun onViewModelReady() {
        super.onViewModelReady()

        load()
    }

    /**
     * Passes the refresh flag to the view model and lets the base class's defaultResponseActions
     * handle the response; results come back through the getData() observer.
     */
    private fun load(refresh : Boolean = false) {
        mainViewModel.get(isRefresh = refresh, actions = defaultResponseActions)
    }

    fun refresh() {
        load(true)
    }

    private fun initUIElements() {

        contentContainer = findViewById(R.id.ll_SalesDashboardContentListContainer)
        // mainContainer is declared in the base class and only assigned here; LoaderContainerView
        // below needs it.
        mainContainer = findViewById(R.id.ll_SalesDashboardMainListContainer)
        parentContainer = findViewById(R.id.rll_SalesDashboardParentContainer)
        refresher = findViewById(R.id.srl_SalesDashboardRefreshItems)

        refresher.setColorSchemeColors(
            ContextCompat.getColor(
                this,
                R.color.uwanjani_theme_color
            )
        )

        // The swipe direction is ignored, so pulling from either edge reloads with refresh set.
        refresher.setOnRefreshListener { direction ->
            isRefresh = true
            load(true)
        }

        loaderView =
            LoaderContainerView(parentContainer, mainContainer, refresher)

        loader = loaderView.getLoader()
        fullLoader = loaderView.getFullLoader()

        adapter = SalesContentListAdapter()
        // Inside run, a bare adapter would mean the RecyclerView's own property, so the activity's
        // adapter is named through this@SalesHomeActivity.
        findViewById<RecyclerView>(R.id.rcl_SalesHomeContentList).run {
            layoutManager = LinearLayoutManager(this@SalesHomeActivity)
            adapter = this@SalesHomeActivity.adapter
        }

        initNewOutletOptions()

    }

    /**
     * The search listener is attached before super.initMenu runs; typing and submitting both start
     * a search, and null text becomes an empty query.
     */
    override fun initMenu() {

        appMenu?.setAllowSearch(true)
        appMenu?.setOnSearchListener(object : SabianAppMenu.OnSearchListener {
            override fun onSearch(text: String?) {
                search(text ?: "")
            }

            override fun onSearchSubmit(text: String?, searchView: SearchView) {
                search(text ?: "")
            }

            override fun onSearchOpen() {

            }

            override fun onSearchClose() {

            }

        })

        super.initMenu()

        // Set after super.initMenu; the !! assumes the layout supplies an action bar.
        supportActionBar!!.title = "Customers List"

    }

    private fun initNewOutletOptions() {

        findViewById<SabianButtonFloat>(R.id.btn_SalesHomeContentAdd).apply {

            setImageVector(R.drawable.vc_add_24dp)

            setOnClickListener {

                // The click does not open the form directly; the view model emits addNewCustomer,
                // and the observer further down starts SalesNewCustomerActivity.
                mainViewModel.addNewCustomer()

            }

        }

    }

    private fun initViewModel() {

        // A fatal error gets the header "Error" when it has no title and an empty body when it has
        // no message; the retry callback runs a full refresh().
        mainViewModel.fatalError.observe(this) { error ->

            val header: String = if (!error.hasTitle()) "Error" else error.title!!
            val message: String = error.message ?: ""

            showError(header, message, { refresh() }, true)

        }

        // Main dashboard load: LOADING clears any error and shows the loader, SUCCESS hands the
        // payload back to the view model, ERROR shows a modal and the loader's error view.
        mainViewModel.getData().observe(this) { data ->

            val response = data.response
            val title = response?.title
            val message = response?.message
            val code = response?.statusCode

            when (data.status) {

                StateData.DataStatus.LOADING -> {

                    hideError()
                    loader.showLoader("Loading Data. Please wait", isRefresh)

                }

                StateData.DataStatus.SUCCESS -> {

                    loader.showSuccess()

                    // The payload is cast to SalesHomeData, which throws if the view model emitted
                    // any other type.
                    mainViewModel.init(data.data as SalesHomeData)

                }

                StateData.DataStatus.ERROR -> {

                    // ERROR assumes a response is always attached.
                    val actions = response!!.actions

                    if (response.hasActions()) {

                        // Only the first response action is offered in the modal; when the status
                        // code is forbidden, Cancel also closes this activity.
                        val action = actions!!.first()

                        SabianUtilities.DisplayModal(
                            this, title, message,
                            action.title, "Cancel", { _ ->
                                action.responseAction.handle()
                            }, { _ ->
                                if (code == NortatraConfig.STATUS_CODE_FORBIDDEN) finish()
                            }
                        )

                    }

                    // Runs whether or not the modal was shown; retry calls load() without the
                    // refresh flag, and the last argument is true only for the forbidden status
                    // code.
                    loader.showError(title, message, { v -> load() }, response.statusCode == NortatraConfig.STATUS_CODE_FORBIDDEN)

                    val throwable = response.throwable

                    SabianUtilities.WriteLog("Error " + (throwable?.toString()))

                }

                else -> {}
            }

        }

        // Each content emission is copied into a new mutable list before it is passed to the
        // adapter.
        mainViewModel.content.observe(this) { options ->
            adapter.submitList(options.toMutableList())
        }

        /**
         * Search Operations
         */
        mainViewModel.search.observe(this) { data ->

            when (data.status) {

                StateData.DataStatus.LOADING -> fullLoader.showLoader("Searching..")

                // A successful search with an empty list still replaces the adapter contents, so
                // the screen shows no rows under the "0 results found" message.
                StateData.DataStatus.SUCCESS -> {

                    val response = data.response!!

                    // Any list that is not an ArrayList throws, and the element type is not
                    // verified.
                    val items = response.data!!

                    val isEmpty = items.isEmpty()

                    adapter.submitList(items.toMutableList())

                    if (isEmpty) fullLoader.showError("0 results found", "No results found")
                    else fullLoader.showSuccess()

                }

                // Unlike an empty SUCCESS, EMPTY leaves the adapter alone, so the previous list
                // stays under the message.
                StateData.DataStatus.EMPTY -> fullLoader.showError("0 results found", "No results found")

                else -> {}
            }

        }

        /**
         * Sort Operations
         */
        mainViewModel.sort.sort.observe(this) { data ->

            when (data.status) {

                // Sort results arrive here after mainViewModel.sort.show() is picked from the
                // options menu; a success replaces the whole list.
                StateData.DataStatus.LOADING -> fullLoader.showLoader("Sorting..")

                StateData.DataStatus.SUCCESS -> {

                    fullLoader.showSuccess()

                    val response = data.response!!

                    val items = response.data!!

                    adapter.submitList(items.toMutableList())

                }

                else -> {}
            }

        }

        /**
         * Register All Customer Option Observers
         */
        mainViewModel.customerAction.viewCustomer.observe(this) { customer ->
            viewCustomer(customer)
        }

        mainViewModel.customerAction.contactCustomer.observe(this) { customer ->

            contactCustomer(customer)

        }

        mainViewModel.customerAction.editCustomer.observe(this) { customer ->

            editCustomer(customer)

        }

        // The customer goes to the map screen through a static field set before the launch, not
        // through the intent; the cast throws if the customer is not a SabianOutlet.
        mainViewModel.customerAction.viewCustomerLocation.observe(this) { customer ->

            OutletMapActivity.outlet = customer as SabianOutlet

            startActivity(Intent(this, OutletMapActivity::class.java))

        }

        mainViewModel.customerAction.reportCustomerLocation.observe(this) { sharer ->
            sharer.share(this)
        }

        // A false value is ignored, so only a true emission opens the form; its result comes back
        // through onActivityResult to mainViewModel.initResult.
        mainViewModel.customerAction.addNewCustomer.observe(this) { shouldAdd ->

            if (!shouldAdd) return@observe

            startActivityForResult(
                Intent(
                    this,
                    SalesNewCustomerActivity::class.java
                ), SalesNewCustomerActivity.ASSIGN_OUTLET_REQUEST_CODE
            )

        }

        // The shared drawer and default observers are registered after the screen-specific ones.
        registerDrawerMenuObservers(mainViewModel)

        registerDefaultObservers(mainViewModel)

    }

    private fun search(text: String) = mainViewModel.search(text)

    override fun initDrawerLayout() : Boolean {

        // Assigns the base class's drawer fields from this layout's views.
        drawerLayout = findViewById(R.id.sabian_drawer_layout)
        drawerContainer = findViewById(R.id.ll_drawer_container)
        drawerOptionRecyclerList = findViewById(R.id.rc_drawer)

        return true
    }

    /**
     * Each handler closes the drawer and then launches a screen only when the payload has the
     * expected type; any other payload is ignored.
     */
    override fun initViewModelActionKeys() {

        super.initViewModelActionKeys()

        val drawerMenu = drawerMenu

        viewModelActions.register("sales_person_current_stock") { action ->

            drawerMenu?.closeDrawer()

            when (val payload = action.payload) {

                is SalesPerson -> {

                    startActivity(
                        Intent(
                            this,
                            SalesCurrentStockActivity::class.java
                        ).apply {
                            putExtra("intentUserID", payload.UserID)
                        })
                }

            }

        }

        // Opens the warehouse screen with its ID and name and with displayWarehouseOptions set to
        // false.
        viewModelActions.register("warehouse_current_stock") { action ->

            drawerMenu?.closeDrawer()

            when (val payload = action.payload) {

                is WareHouse -> {

                    startActivity(Intent(this, WarehouseSingleActivity::class.java).apply {

                        putExtra("intentWarehouse", payload.ID)
                        putExtra("intentWarehouseName", payload.name)
                        putExtra("displayWarehouseOptions", false)

                    })

                }

            }

        }

        // The payload must be a SalesPerson, but nothing from it goes into the intent.
        viewModelActions.register("sales_report") { action ->

            drawerMenu?.closeDrawer()

            when (val payload = action.payload) {

                is SalesPerson -> {

                    startActivity(
                        Intent(
                            this,
                            SalesReportListActivity::class.java
                        )
                    )

                }

            }

        }

        viewModelActions.register("warehouse_report") { action ->

            drawerMenu?.closeDrawer()

            when (val payload = action.payload) {

                is WareHouse -> {

                    startActivity(
                        Intent(
                            this,
                            SalesWarehouseReportListActivity::class.java
                        ).apply {
                            putExtra("intentWarehouseID", payload.ID)
                        }
                    )

                }

            }

        }

    }

    override fun initBottomMenu(): Boolean {
        return false
    }

    override fun initDrawerMenuKeys() {

        super.initDrawerMenuKeys()

        // Drawer keys are registered only when the base class created a drawer menu.
        val drawerMenu = drawerMenu ?: return

        drawerMenu.registerDrawerMenuKey("take_a_tour") { model ->

            SabianUtilities.DisplayMessage(this, "Coming Soon")

        }

        drawerMenu.registerDrawerMenuKey("help") { model ->

            SabianUtilities.DisplayMessage(this, "Coming Soon")

        }

        // Home and messages finish this activity after launching, while the other entries leave it
        // on the back stack.
        drawerMenu.registerDrawerMenuKey("home") { model ->

            drawerMenu.closeDrawer()

            startActivity(Intent(this, Home::class.java))

            finish()

        }

        // Unlike most entries, region and database launch without closing the drawer first.
        drawerMenu.registerDrawerMenuKey("region") { model ->

            startActivity(Intent(this, RegionMapActivity::class.java))

        }

        drawerMenu.registerDrawerMenuKey("messages") { model ->

            drawerMenu.closeDrawer()

            startActivity(
                Intent(this, MessagesActivity::class.java)
            )

            finish()

        }

        drawerMenu.registerDrawerMenuKey("expenses") { model ->

            drawerMenu.closeDrawer()

            startActivity(
                Intent(this, SalesExpensesActivity::class.java)
            )

        }

        drawerMenu.registerDrawerMenuKey("sales_deposits") { model ->

            drawerMenu.closeDrawer()

            startActivity(
                Intent(this, SalesDepositsActivity::class.java)
            )

        }

        drawerMenu.registerDrawerMenuKey("database") { model ->

            startActivity(
                Intent(this, DatabaseManager::class.java)
            )

        }

        drawerMenu.registerDrawerMenuKey("offline") { model ->

            drawerMenu.closeDrawer()

            startActivity(
                Intent(this, EOfflineActivity::class.java)
            )

        }

        drawerMenu.registerDrawerMenuKey("offline_troubleshoot") { model ->

            drawerMenu.closeDrawer()

            startActivity(
                Intent(this, EOfflineTroubleShootActivity::class.java)
            )

        }

    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Adds the Sort item with MENU_ITEM_SORT as its ID and order 1, always shown as an action, and
     * returns the value from super.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        val create = super.onCreateOptionsMenu(menu)

        menu.add(Menu.NONE, MENU_ITEM_SORT, 1, "Sort").apply {

            icon = VectorDrawableCompat.create(resources, com.dorbevan.R.drawable.vc_sort_white_24dp, null)

            setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)

        }

        return create

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {

            MENU_ITEM_SORT -> {

                // Only opens the view model's sort choice; the sorted list arrives through the
                // mainViewModel.sort.sort observer.
                mainViewModel.sort.show()

                true

            }

            else -> {
                super.onOptionsItemSelected(item)
            }

        }

    }

    override fun onUITrigger() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every request and result code is passed to the view model, which decides what each
        // means.
        mainViewModel.initResult(requestCode, resultCode, data)

    }

    /**
     * The notification payload starts with canProceed true and carries refreshTrigger as its
     * proceed action; if the payload still allows proceeding after trigger returns, the refresh
     * prompt is shown here.
     */
    override fun notifyRouteChanged(ev: RouteChangeEventItem?) {

        ActionHelpers.init()

        // The prompt's Refresh button reloads with the refresh flag, and Cancel has no action.
        val refreshTrigger: () -> Unit = {

            SabianUtilities.DisplayModal(this,
                getString(R.string.route_changed_title),
                getString(R.string.route_changed_sub_title),
                "Refresh", "Cancel",
                { refresh() },
                null)

        }

        ActionHelpers.getActionNotificationLoad().trigger(
            ActionNotificationLoad.buildPayload()
                .setContext(this)
                .setActivity(this)
                .setCanProceed(true)
                .setPublishedInActivity(true)
                .setItem(ev)
                .setNotificationType("routeChange")
                .setProceedAction(refreshTrigger))

        if (ActionHelpers.getActionNotificationLoad().payload.isCanProceed) {
            refreshTrigger.invoke()
        }

    }

    /**
     * Open so that a subclass can change how a customer is shown; the current route and the route
     * options are attached before the customer view opens with false.
     */
    open fun viewCustomer(customer : Customer) {

        customerViewOptions
            .withRoute(this.currentRoute)
            .withRouteOption(routeViewOptions)
            .on(customer)
            .open(false)
    }

    fun contactCustomer(customer : Customer) = customerViewOptions.on(customer).contact()

    fun editCustomer(customer : Customer) {
        // The edited customer from the edit callback goes back to the view model through
        // updateCustomer.
        customerViewOptions.on(customer).edit { it -> mainViewModel.updateCustomer(it) }
    }

    companion object {
        /**
         * Menu item ID that onOptionsItemSelected compares against to recognise the Sort item.
         */
        const val MENU_ITEM_SORT = 4000
        const val PARAM_NEEDS_REFRESH = "forceRefresh"
    }

}
