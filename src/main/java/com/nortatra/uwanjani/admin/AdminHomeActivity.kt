/*
 * Drives an admin dashboard screen that shows report totals as tiles and a row of filters (from
 * date, to date, user, route, outlet) that narrow those reports. A load puts the chosen filters
 * into the shared params map and passes it to AdminMainViewModel. Its successful result goes
 * through OnlineDashboardHandler, which stores the filter option lists, pushes the detail lists
 * into HistoryHelper and sets each tile's title. Tapping a tile asks AdminSingleViewModel for one
 * named report and passes the result to whichever opener LoadSingleReport registered last.
 * Choosing a filter option fetches its choices through one of three filter view models, then
 * starts a fresh load.
 */
package com.nortatra.uwanjani.admin

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.modals.SabianListModal
import com.dorbevan.modals.grid.SabianGridModal
import com.dorbevan.modals.grid.SabianGridModalItem
import com.dorbevan.utilities.SabianErrorView
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.admin.AdminItemsAdapter
import com.nortatra.uwanjani.adapters.admin.history.AdminHistoryAdapter
import com.nortatra.uwanjani.adapters.admin.models.HomeHistoryItem
import com.nortatra.uwanjani.adapters.history.HistoryItemRecyclerAdapter
import com.nortatra.uwanjani.adapters.history.models.HistoryItem
import com.nortatra.uwanjani.adapters.history.models.HistoryOptionItem
import com.nortatra.uwanjani.admin.structures.CategoryPenetration
import com.nortatra.uwanjani.admin.structures.RegionStrikeRate
import com.nortatra.uwanjani.history.HistoryHelper
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.structures.SabianAttendance
import com.nortatra.uwanjani.structures.SabianAudit
import com.nortatra.uwanjani.structures.SabianHistory
import com.nortatra.uwanjani.structures.SabianOrder
import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjani.structures.SabianRegion
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjani.structures.admin.SabianAdminSummary
import com.nortatra.uwanjani.viewModels.admin.AdminMainViewModel
import com.nortatra.uwanjani.viewModels.admin.AdminSingleViewModel
import com.nortatra.uwanjani.viewModels.admin.FilterOutletsViewModel
import com.nortatra.uwanjani.viewModels.admin.FilterRegionViewModel
import com.nortatra.uwanjani.viewModels.admin.FilterUsersViewModel
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.LocalDate

/**
 * Admin dashboard activity: a tile list for report totals, a horizontal filter bar, and
 * swipe-to-refresh, all reloaded through the same params map.
 */
class AdminHomeActivity : AdminActivity() {

    /**
     * The order matters: the layout must be set before initMenu and initContent look up views, and
     * initViewModels must run before load(), because load() uses mainViewModel, a lateinit field
     * that would throw if it were read before being set.
     */
    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)

        // When successLaunch is false, setup stops here, so no layout, view model or listener is
        // created.
        if (!successLaunch) return

        // Sets the dashboard layout that every later findViewById call in this class depends on.
        setContentView(R.layout.activity_admin_home)

        mainContainer = findViewById<RelativeLayout>(R.id.rll_MainParentContainer)

        initMenu()
        initContent()
        initViewModels()

        // A swipe marks the load as a refresh, so showLoader skips the modal dialog and hideLoader
        // stops this control's spinner instead.
        val sSwipe = findViewById<SwipyRefreshLayout>(R.id.srl_MainDashboardRefreshItems)

        sSwipe.setOnRefreshListener { direction ->

            isRefresh = true
            load()
        }

        // Tints the refresh spinner with the app theme color.
        sSwipe.setColorSchemeColors(resources.getColor(R.color.uwanjani_theme_color))

        // When askBeforeLoad is true, reports load only after the user taps "Yes" in the welcome
        // modal; "No" passes null and loads nothing.
        if (!askBeforeLoad) load()
        else
            SabianUtilities.DisplayModal(
                this, "Welcome To The Admin Portal", "Would you like to load the reports now?", "Yes",
                "No", { load() }, null)
    }

    /**START MAIN VIEW MODEL**/
    private lateinit var mainViewModel: AdminMainViewModel
    /**
     * Serves single-report requests made by LoadSingleReport; its results go to reportLoadAction.
     */
    private lateinit var singleViewModel: AdminSingleViewModel

    /**
     * All four view models are bound to this activity, so they outlive configuration changes and
     * their observers stop with the activity's lifecycle.
     */
    private fun initViewModels() {

        initMainViewModel()
        initSingleViewModel()
        initFiltersViewModel()
    }

    /**
     * Binds the full dashboard load: LOADING shows a loader, SUCCESS hands the summary to
     * OnlineDashboardHandler, and ERROR hides the loader and shows the server title and message in
     * a modal.
     */
    private fun initMainViewModel() {

        mainViewModel = ViewModelProviders.of(this).get(AdminMainViewModel::class.java)
        mainViewModel.data.observe(this, Observer { res ->

            val response = res.response
            // Any status not listed here is ignored by the else branch.
            when (res.status) {

                StateData.DataStatus.LOADING -> showLoader()

                // The loader is not hidden here. updateInterface hides it once the sync
                // finishes. A null response or data throws.
                StateData.DataStatus.SUCCESS -> {

                    OnlineDashboardHandler(response!!.data!!).updateInterface()
                }

                // A null response on error throws when its title is read.
                StateData.DataStatus.ERROR -> {
                    hideLoader()
                    SabianUtilities.DisplayModal(
                        this, response!!.title, response.message, "Okay",
                        "Cancel", null, null)
                }
                else -> {}
            }
        })
    }

    /**
     * Binds single-report loads. On success the loader is hidden before the registered action
     * runs, so the opener can show its own UI; if no action is set, the data is dropped.
     */
    private fun initSingleViewModel() {

        singleViewModel = ViewModelProviders.of(this).get(AdminSingleViewModel::class.java)
        singleViewModel.data.observe(this, Observer { res ->

            val response = res.response
            when (res.status) {

                StateData.DataStatus.LOADING -> showLoader()

                StateData.DataStatus.SUCCESS -> {
                    hideLoader()
                    val history = response!!.data!!
                    // This is the action set most recently by a LoadSingleReport, so with
                    // overlapping requests each result goes to the last tile tapped.
                    reportLoadAction?.let {

                        it(history)
                    }
                }

                StateData.DataStatus.ERROR -> {
                    hideLoader()
                    SabianUtilities.DisplayModal(
                        this, response!!.title, response.message, "Okay",
                        "Cancel", null, null)
                }
                else -> {}
            }
        })
    }

    /*
    * Initializing filter view models to
    * handle filter option loading
    * */
    lateinit var regionFilterViewModel: FilterRegionViewModel
    /**
     * Fetches the user choices for the User filter.
     */
    lateinit var usersFilterViewModel: FilterUsersViewModel
    /**
     * Fetches the outlet choices for the Outlet filter.
     */
    lateinit var outletsFilterViewModel: FilterOutletsViewModel

    /**
     * These listener fields are replaced each time the matching filter option is opened, so filter
     * results reach only the newest list modal; while one is null, results for that filter are
     * ignored.
     */
    private var regionFilterLoadListener: FilterLoadListener<SabianRegion>? = null
    private var userFilterLoadListener: FilterLoadListener<SabianUser>? = null
    private var outletsFilterLoadListener: FilterLoadListener<SabianOutlet>? = null

    /**
     * Set in LoadSingleReport's init and read by the single view model observer when a report
     * arrives.
     */
    private var reportLoadAction: ((SabianHistory) -> Unit)? = null

    /**
     * The three observers differ only in which listener they call: LOADING maps to onBeforeLoad,
     * SUCCESS to onSuccess with the data array, and ERROR to onError with the title, message and
     * status code.
     */
    private fun initFiltersViewModel() {

        regionFilterViewModel = ViewModelProviders.of(this).get(FilterRegionViewModel::class.java)
        regionFilterViewModel.data.observe(this, Observer { res ->

            val response = res.response
            when (res.status) {

                // Shows the spinner in the open route list modal.
                StateData.DataStatus.LOADING -> regionFilterLoadListener?.onBeforeLoad()

                StateData.DataStatus.SUCCESS ->
                    regionFilterLoadListener?.onSuccess(response!!.data!!)

                // The listener decides what to do about the error; for routes it offers a Retry
                // modal.
                StateData.DataStatus.ERROR ->
                    regionFilterLoadListener?.onError(
                        response!!.title,
                        response.message,
                        response.statusCode)
                else -> {}
            }
        })

        // Same dispatch for outlet choices.
        outletsFilterViewModel = ViewModelProviders.of(this).get(FilterOutletsViewModel::class.java)
        outletsFilterViewModel.data.observe(this, Observer { res ->

            val response = res.response
            when (res.status) {

                StateData.DataStatus.LOADING -> outletsFilterLoadListener?.onBeforeLoad()

                StateData.DataStatus.SUCCESS ->
                    outletsFilterLoadListener?.onSuccess(response!!.data!!)

                StateData.DataStatus.ERROR ->
                    outletsFilterLoadListener?.onError(
                        response!!.title,
                        response.message,
                        response.statusCode)
                else -> {}
            }
        })

        // Same dispatch for user choices.
        usersFilterViewModel = ViewModelProviders.of(this).get(FilterUsersViewModel::class.java)
        usersFilterViewModel.data.observe(this, Observer { res ->

            val response = res.response
            when (res.status) {

                StateData.DataStatus.LOADING -> userFilterLoadListener?.onBeforeLoad()

                StateData.DataStatus.SUCCESS ->
                    userFilterLoadListener?.onSuccess(response!!.data!!)

                StateData.DataStatus.ERROR ->
                    userFilterLoadListener?.onError(
                        response!!.title,
                        response.message,
                        response.statusCode)
                else -> {}
            }
        })
    }
    /**END MAIN VIEW MODEL**/

    override fun initDrawerLayout(): Boolean {

        // Assigns the drawer views the menu code from AdminActivity works with; returning true
        // reports that the drawer was set up.
        drawerLayout = findViewById(R.id.dl_MainNavBar)
        drawerContainer = findViewById(R.id.ncv_MainMenuDetails)
        drawerOptionRecyclerList = findViewById(R.id.rcv_MainMenuListView)

        return true
    }

    /**
     * Builds the eight overview tiles, each showing "0" or "0%" until syncHistory sets the real
     * totals. All are grouped under one "Overview" HomeHistoryItem, which is the single entry in
     * the vertical dashboard list.
     */
    private fun initDashboard() {

        adminContent = ArrayList()

        // Tapping this tile requests the "attendances" report and shows it through CheckInsOpener.
        checkInHistoryItem = HistoryItem("0", "Check Ins")
            .setIcon(R.drawable.vc_check_in_24dp)
            .setID(HISTORY_ITEM_CHECKINS)
            .setOnItemSelectedListener {
                LoadSingleReport("attendances", CheckInsOpener(this)).load()
            }

        checkOutHistoryItem = HistoryItem("0", "Check Outs")
            .setIcon(R.drawable.vc_check_in_24dp)
            .setID(HISTORY_ITEM_CHECKOUT)
            .setOnItemSelectedListener {
                // Check-outs request the same "attendances" report as check-ins; only the opener
                // differs.
                LoadSingleReport("attendances", CheckOutsOpener(this)).load()
            }

        auditHistoryItem = HistoryItem("0", "Audits")
            .setIcon(R.drawable.vc_edit_white)
            .setID(HISTORY_ITEM_AUDITS)
            .setOnItemSelectedListener {
                LoadSingleReport("audits", AuditsOpener(this)).load()
            }

        orderHistoryItem = HistoryItem("0", "Orders")
            .setIcon(R.drawable.vc_add_shopping_cart_24dp)
            .setID(HISTORY_ITEM_ORDERS)
            .setOnItemSelectedListener {
                LoadSingleReport("orders", OrdersOpener(this)).load()
            }

        winsHistoryItem = HistoryItem("0", "Wins")
            .setIcon(R.drawable.vc_check_box_24dp)
            .setID(HISTORY_ITEM_WINS)
            .setOnItemSelectedListener {
                // Wins request the "orders" report and differ from the Orders tile only in the
                // opener.
                LoadSingleReport("orders", OrderWinsOpener(this)).load()
            }

        outletHistoryItem = HistoryItem("0", "Outlets Covered")
            .setIcon(R.drawable.vc_business_24dp)
            .setID(HISTORY_ITEM_OUTLETS)
            .setOnItemSelectedListener {
                LoadSingleReport("outlets", OutletsOpener(this)).load()
            }

        // The penetration tile uses data already held in penetrations, not a server request, so it
        // shows whatever the last dashboard load stored.
        percentageHistoryItem = HistoryItem("0%", "Penetration")
            .setIcon(R.drawable.vc_access_time_24dp)
            .setID(HISTORY_ITEM_PERCENTAGE)
            .setOnItemSelectedListener {

                // penetrations starts as an empty list, so this message shows only after it has
                // been set to null; an empty list opens a grid that has only the header row.
                if (penetrations == null) {

                    SabianUtilities.DisplayMessage(this, "No data found at the moment")

                    return@setOnItemSelectedListener
                }

                // Sorts in place, highest percentagePenetration first, so the stored list keeps
                // this order for later taps.
                penetrations!!.sortWith(kotlin.Comparator { first: CategoryPenetration, second: CategoryPenetration ->

                    java.lang.Float.compare(second.percentagePenetration, first.percentagePenetration) })

                val gridModal = SabianGridModal(this)

                // Every row adds exactly four items (header, category and sub-category rows
                // alike), so a span count of 4 keeps the columns aligned.
                gridModal.setSpanCount(4)
                gridModal.setTitle("Percentage Penetration")

                gridModal.addItem(SabianGridModalItem("Category", true))
                    .addItem(SabianGridModalItem("Outlets Visited", true))
                    .addItem(SabianGridModalItem("Outlets Audited", true))
                    .addItem(SabianGridModalItem("Percentage", true))

                for (penetration in penetrations!!) {

                    gridModal.addItem(SabianGridModalItem(penetration.name, true))
                    // Counts are truncated to whole numbers, so 12.9 shows as "12".
                    gridModal.addItem(SabianGridModalItem(penetration.totalOutletsCount.toInt().toString(), true))
                    gridModal.addItem(SabianGridModalItem(penetration.auditedOutletsCount.toInt().toString(), true))
                    // toInt truncates: 66.7 shows as "66 %".
                    gridModal.addItem(SabianGridModalItem(
                        "${penetration.percentagePenetration.toInt()} %", true))

                    // Sub-categories are listed right after their parent row, and only for entries
                    // that are not children themselves; their items are created without the second
                    // argument.
                    if (!penetration.isChild && penetration.subPenetration != null) {

                        for (subPen in penetration.subPenetration!!) {

                            gridModal.addItem(SabianGridModalItem(subPen.name))
                            gridModal.addItem(SabianGridModalItem(subPen.totalOutletsCount.toInt().toString()))
                            gridModal.addItem(SabianGridModalItem(subPen.auditedOutletsCount.toInt().toString()))
                            gridModal.addItem(SabianGridModalItem("${subPen.percentagePenetration.toInt()} %"))
                        }
                    }
                }

                gridModal.show()
            }

        strikeRateHistoryItem = HistoryItem("0%", "Strike Rate")
            .setIcon(R.drawable.vc_compare_arrows_24dp)
            .setID(HISTORY_ITEM_STRIKE)
            .setOnItemSelectedListener {

                // Like the penetration tile, this reads the stored strikeRates from the last load,
                // with no request of its own.
                if (strikeRates == null) {

                    SabianUtilities.DisplayMessage(this, "No data found at the moment")

                    return@setOnItemSelectedListener
                }

                // Orders regions by strikeRate, descending. The last column shows
                // strikeRate.
                strikeRates!!.sortWith(kotlin.Comparator { first: RegionStrikeRate, second: RegionStrikeRate ->

                    java.lang.Float.compare(second.strikeRate, first.strikeRate) })

                // A four-column grid with one region per row; the header labels read Region,
                // Outlets Mapped, Outlets Visited and Percentage.
                val gridModal = SabianGridModal(this)

                gridModal.setSpanCount(4)
                gridModal.setTitle("Strike Rate")

                gridModal.addItem(SabianGridModalItem("Region", true))
                    .addItem(SabianGridModalItem("Outlets Mapped", true))
                    .addItem(SabianGridModalItem("Outlets Visited", true))
                    .addItem(SabianGridModalItem("Percentage", true))

                for (strikeRate in strikeRates!!) {

                    gridModal.addItem(SabianGridModalItem(strikeRate.name, true))
                    gridModal.addItem(SabianGridModalItem(strikeRate.totalOutletsCount.toInt().toString()))
                    // visitedOutletsCount is printed as is, with no toInt conversion like the
                    // other counts.
                    gridModal.addItem(SabianGridModalItem(strikeRate.visitedOutletsCount.toString()))
                    gridModal.addItem(SabianGridModalItem(
                        "${strikeRate.strikeRate.toInt()} %", true))
                }

                gridModal.show()
            }

        // The order added here is the order the tiles appear in the Overview group.
        historyItems = ArrayList()
        historyItems!!.apply {

            add(checkInHistoryItem!!)
            add(checkOutHistoryItem!!)
            add(auditHistoryItem!!)
            add(orderHistoryItem!!)
            add(winsHistoryItem!!)
            add(outletHistoryItem!!)
            add(percentageHistoryItem!!)
            add(strikeRateHistoryItem!!)
        }

        historyItem = HomeHistoryItem().apply {

            setTitle("Overview")
        }

        // The tile list is attached to the group before it goes into adminContent, which backs the
        // dashboard adapter.
        historyItem!!.setHistoryItems(historyItems)
        adminContent!!.add(historyItem!!)

        adminItemsAdapter = AdminItemsAdapter(adminContent!!)
        val llManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        val rcvAdminItems = findViewById<RecyclerView>(R.id.rcl_MainDashboardItems)

        rcvAdminItems.also {
            it.layoutManager = llManager
            // Every dashboard entry gets the same top margin from the history_check_in_list_margin
            // dimension.
            val topMargin = it.resources.getDimensionPixelSize(R.dimen.history_check_in_list_margin)
            it.addItemDecoration(SabianRecyclerMarginTopDecorator(topMargin))
            it.adapter = adminItemsAdapter
        }
    }

    /**
     * Filter chips shown in the horizontal bar; the selection handlers update their subtitles.
     */
    private var fromDateHistoryOptionItem: HistoryOptionItem? = null
    private var toDateHistoryOptionItem: HistoryOptionItem? = null
    private var routeHistoryOptionItem: HistoryOptionItem? = null
    private var outletHistoryOptionItem: HistoryOptionItem? = null
    private var userHistoryOptionItem: HistoryOptionItem? = null

    /**
     * Any selection handler calls notifyDataSetChanged on this adapter so that the changed
     * subtitle is redrawn.
     */
    var filterItemsAdapter: HistoryItemRecyclerAdapter? = null

    /**
     * Both dates start as today, so the first load asks for a single day.
     */
    private var searchFromDate: LocalDate? = LocalDate.now()
    private var searchToDate: LocalDate? = LocalDate.now()

    /**
     * A null value here means "All": prepareParams leaves that key out.
     */
    private var searchRegion: SabianRegion? = null
    private var searchOutlet: SabianOutlet? = null
    private var searchUser: SabianUser? = null

    /**
     * These option lists are filled by updateFilters after a dashboard load and replaced whenever
     * a filter modal gets fresh data; the selection handlers look up the user's choice in them.
     */
    var users: ArrayList<SabianUser>? = ArrayList()
    var regions: ArrayList<SabianRegion>? = ArrayList()
    var outlets: ArrayList<SabianOutlet>? = ArrayList()
    private var penetrations: ArrayList<CategoryPenetration>? = ArrayList()
    private var strikeRates: ArrayList<RegionStrikeRate>? = ArrayList()

    /**
     * Builds the five filter chips and binds them to a horizontal list. Each list-based chip opens
     * a modal, fetches its choices through a filter view model using the current params, and on a
     * choice stores the selection, updates the chip subtitle and reloads.
     */
    private fun initFilters() {

        val llManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        val rcvHistorySelectOptions = findViewById<RecyclerView>(R.id.rcl_HistorySelectOptions)
        rcvHistorySelectOptions.also {
            it.layoutManager = llManager
        }

        filterContent = ArrayList()

        // The subtitle shows the selected region name, or "All" when none is chosen.
        routeHistoryOptionItem = HistoryOptionItem("Route", searchRegion?.name ?: "All", R.drawable.vc_directions_bus_24dp)
            .setID(HISTORY_OPTION_ITEM_ROUTE)
            .setOnOptionSelectedListener {

                val listModal = SabianListModal(this)

                listModal.setTitle("Select Route")
                // The list item's ID is a RouteID. It is looked up with a new SabianRegion holding
                // that RouteID, so the match depends on how SabianRegion equality is defined.
                listModal.setOnListItemSelectedListener { selectedItem, _ ->

                    val currentIndex = regions!!.indexOf(SabianRegion().apply { RouteID = selectedItem.getID() })

                    if (currentIndex <= -1) {

                        SabianUtilities.DisplayMessage(this, "No region selected")
                        return@setOnListItemSelectedListener
                    }

                    // The selection is taken from the fetched list, not from the list item, so all
                    // the fields of the stored region are kept.
                    searchRegion = regions!![currentIndex]
                    routeHistoryOptionItem?.setSubTitle(searchRegion?.name)
                    filterItemsAdapter?.notifyDataSetChanged()

                    load()
                }

                // The modal opens with a spinner, which stays until onSuccess sets the list items.
                listModal.setShowLoaderFirst(true)
                listModal.show()

                // Declared as a var before the listener so the Retry lambda in onError calls the
                // value assigned further down; at call time it holds the real fetch.
                var regionLoadAction: () -> Unit = {}

                // Refreshes params so the fetch carries the current dates, admin UserID and any
                // other filters.
                prepareParams()

                regionFilterLoadListener = object : FilterLoadListener<SabianRegion> {

                    override fun onBeforeLoad() {

                        listModal.showLoader()
                    }

                    override fun onError(title: String, message: String, statusCode: Int) {

                        SabianUtilities.DisplayModal(
                            this@AdminHomeActivity, title, message, "Retry",
                            "Cancel", { regionLoadAction() }, null)
                    }

                    override fun onSuccess(data: Array<SabianRegion>) {

                        // Replaces regions, so the selection lookup above searches these fresh
                        // results.
                        regions = ArrayList(data.toList())
                        listModal.setListItems(ArrayList(data.map { SabianListModal.ListItem(it.RouteID, it.name) }))
                    }
                }

                regionLoadAction = { regionFilterViewModel.get(params) }

                regionLoadAction()
            }

        outletHistoryOptionItem = HistoryOptionItem("Outlet", "All", R.drawable.vc_business_24dp)
            .setID(HISTORY_OPTION_ITEM_OUTLET)
            .setOnOptionSelectedListener {

                // Outlets can only be chosen after a route: a null region, or one with an ID of -1
                // or lower, stops here with a prompt.
                if (searchRegion == null || searchRegion!!.ID <= -1) {

                    SabianUtilities.DisplayMessage(this, "Please select route")
                    return@setOnOptionSelectedListener
                }

                val listModal = SabianListModal(this)

                // The modal title carries the selected route name in parentheses.
                listModal.setTitle("Select Outlet${if (searchRegion != null) " (${searchRegion!!.name})" else ""}")
                    .setEnableImageIcon(true)

                listModal.setOnListItemSelectedListener { selectedItem, _ ->

                    val currentIndex = outlets!!.indexOf(SabianOutlet().setOutletID(selectedItem.getID()))

                    if (currentIndex <= -1) {

                        SabianUtilities.DisplayMessage(this, "No outlet selected")
                        return@setOnListItemSelectedListener
                    }

                    searchOutlet = outlets!![currentIndex]
                    // name is forced non-null here, so a selected outlet with a null name throws.
                    outletHistoryOptionItem?.setSubTitle(searchOutlet?.name!!)
                    filterItemsAdapter?.notifyDataSetChanged()

                    load()
                }

                listModal.setShowLoaderFirst(true)
                listModal.show()

                // Same deferred-retry setup as the route chip: onError's Retry calls whatever this
                // var holds when it is tapped.
                var outletLoadAction: () -> Unit = {}

                prepareParams()

                outletsFilterLoadListener = object : FilterLoadListener<SabianOutlet> {

                    override fun onBeforeLoad() {

                        listModal.showLoader()
                    }

                    override fun onError(title: String, message: String, statusCode: Int) {

                        SabianUtilities.DisplayModal(
                            this@AdminHomeActivity, title, message, "Retry",
                            "Cancel", { outletLoadAction() }, null)
                    }

                    override fun onSuccess(data: Array<SabianOutlet>) {

                        outlets = ArrayList(data.toList())
                        listModal.setListItems(ArrayList(data.map { SabianListModal.ListItem(it.OutletID, it.name) }))
                    }
                }

                outletLoadAction = { outletsFilterViewModel.get(params) }

                outletLoadAction()
            }

        userHistoryOptionItem = HistoryOptionItem("User", "All", R.drawable.vc_person_24dp)
            .setID(HISTORY_OPTION_ITEM_USER)
            .setOnOptionSelectedListener {

                // Unlike the outlet chip, this one needs no route to be selected first.
                val listModal = SabianListModal(this)

                // Once a user has been chosen, the title shows that user's names in parentheses.
                listModal.setTitle("Select User${if (searchUser != null) " (${searchUser!!.names})" else ""}")
                    .setEnableImageIcon(true)

                listModal.setOnListItemSelectedListener { selectedItem, _ ->

                    val currentIndex = users!!.indexOf(SabianUser().setUserID(selectedItem.getID()))

                    if (currentIndex <= -1) {

                        SabianUtilities.DisplayMessage(this, "No outlet selected")
                        return@setOnListItemSelectedListener
                    }

                    searchUser = users!![currentIndex]
                    // A null names value gives an empty subtitle.
                    userHistoryOptionItem?.setSubTitle(searchUser?.names ?: "")
                    filterItemsAdapter?.notifyDataSetChanged()

                    load()
                }

                listModal.setShowLoaderFirst(true)
                listModal.show()

                // Same deferred-retry setup as the route and outlet chips.
                var userLoadAction: () -> Unit = {}

                prepareParams()

                userFilterLoadListener = object : FilterLoadListener<SabianUser> {

                    override fun onBeforeLoad() {

                        listModal.showLoader()
                    }

                    override fun onError(title: String, message: String, statusCode: Int) {

                        SabianUtilities.DisplayModal(
                            this@AdminHomeActivity, title, message, "Retry",
                            "Cancel", { userLoadAction() }, null)
                    }

                    override fun onSuccess(data: Array<SabianUser>) {

                        users = ArrayList(data.toList())
                        listModal.setListItems(ArrayList(data.map { SabianListModal.ListItem(it.UserID, it.names) }))
                    }
                }

                // The params sent to the users filter already hold any FieldUserID chosen earlier.
                userLoadAction = { usersFilterViewModel.get(params) }

                userLoadAction()
            }

        // Formats as day, short weekday, month and year, then swaps in "Today" or "Yesterday" when
        // the date matches; for example, the day before LocalDate.now() shows "Yesterday".
        var fromDateString: String = searchFromDate?.toString("dd EE MM yyyy") ?: "Today"

        if (searchFromDate != null)
            fromDateString = when (searchFromDate) {

                LocalDate.now() -> "Today"
                LocalDate.now().minusDays(1) -> "Yesterday"
                else -> fromDateString
            }

        fromDateHistoryOptionItem = HistoryOptionItem(
            "From Date", fromDateString, R.drawable.vc_access_time_24dp)
            .setID(HISTORY_OPTION_ITEM_FROM_DATE)
            .setOnOptionSelectedListener {

                // This Calendar starts at the start of today. It caps the picker, and the picked
                // year, month and day are written into it.
                val rightNowDatePicker = Calendar.getInstance().also {

                    it.time = LocalDate.now().toDate()
                }

                // The picker opens on the current from date, or on now when none is set.
                val datePickerInstance = Calendar.getInstance()

                if (searchFromDate != null)
                    datePickerInstance.time = searchFromDate!!.toDate()

                val datePicker = DatePickerDialog()
                datePicker.initialize(
                    DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->

                        rightNowDatePicker.set(Calendar.YEAR, year)
                        rightNowDatePicker.set(Calendar.MONTH, monthOfYear)
                        rightNowDatePicker.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                        // Converts the picked calendar fields back to a LocalDate, which
                        // prepareParams writes in ISO form as FromDate.
                        searchFromDate = LocalDate.fromDateFields(rightNowDatePicker.time)

                        var dateString: String? = searchFromDate?.toString("dd EE MM yyyy")

                        if (searchFromDate != null)
                            dateString = when (searchFromDate) {

                                LocalDate.now() -> "Today"
                                LocalDate.now().minusDays(1) -> "Yesterday"
                                else -> dateString
                            }

                        fromDateHistoryOptionItem?.setSubTitle(dateString)
                        filterItemsAdapter?.notifyDataSetChanged()

                        //Initialize actual load process
                        load()
                    },
                    datePickerInstance.get(Calendar.YEAR),
                    datePickerInstance.get(Calendar.MONTH),
                    datePickerInstance.get(Calendar.DAY_OF_MONTH))

                // Dates after today cannot be picked. Nothing checks the from date against the to
                // date.
                datePicker.maxDate = rightNowDatePicker

                datePicker.accentColor = resources.getColor(R.color.uwanjani_theme_color)
                // The fragment tag is the current timestamp string.
                datePicker.show(supportFragmentManager, DateTime.now().toString())
            }

        // Same labelling rule as the from date: "Today", "Yesterday" or the formatted date.
        var toDateString: String = searchToDate?.toString("dd EE MM yyyy") ?: "Today"

        if (searchToDate != null)
            toDateString = when (searchToDate) {

                LocalDate.now() -> "Today"
                LocalDate.now().minusDays(1) -> "Yesterday"
                else -> toDateString
            }

        toDateHistoryOptionItem = HistoryOptionItem(
            "To Date", toDateString, R.drawable.vc_access_time_24dp)
            .setID(HISTORY_OPTION_ITEM_TO_DATE)
            .setOnOptionSelectedListener {

                // Works the same way as the from-date picker, but writes searchToDate, which
                // becomes the ToDate param.
                val rightNowDatePicker = Calendar.getInstance().also {

                    it.time = LocalDate.now().toDate()
                }

                val datePickerInstance = Calendar.getInstance()

                if (searchToDate != null)
                    datePickerInstance.time = searchToDate!!.toDate()

                val datePicker = DatePickerDialog()
                datePicker.initialize(
                    DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->

                        rightNowDatePicker.set(Calendar.YEAR, year)
                        rightNowDatePicker.set(Calendar.MONTH, monthOfYear)
                        rightNowDatePicker.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                        // Rebuilds the to date from the picked year, month and day.
                        searchToDate = LocalDate.fromDateFields(rightNowDatePicker.time)

                        var dateString: String? = searchToDate?.toString("dd EE MM yyyy")

                        if (searchToDate != null)
                            dateString = when (searchToDate) {

                                LocalDate.now() -> "Today"
                                LocalDate.now().minusDays(1) -> "Yesterday"
                                else -> dateString
                            }

                        toDateHistoryOptionItem?.setSubTitle(dateString)
                        filterItemsAdapter?.notifyDataSetChanged()

                        //Initialize actual load process
                        load()
                    },
                    datePickerInstance.get(Calendar.YEAR),
                    datePickerInstance.get(Calendar.MONTH),
                    datePickerInstance.get(Calendar.DAY_OF_MONTH))

                // The to date is also capped at today.
                datePicker.maxDate = rightNowDatePicker

                datePicker.accentColor = resources.getColor(R.color.uwanjani_theme_color)
                datePicker.show(supportFragmentManager, DateTime.now().toString())
            }

        // The order added here is the order of the chips, left to right.
        filterContent!!.add(fromDateHistoryOptionItem!!)
        filterContent!!.add(toDateHistoryOptionItem!!)
        filterContent!!.add(userHistoryOptionItem!!)
        filterContent!!.add(routeHistoryOptionItem!!)
        filterContent!!.add(outletHistoryOptionItem!!)

        // AdminHistoryAdapter is stored under the HistoryItemRecyclerAdapter type of
        // filterItemsAdapter.
        filterItemsAdapter = AdminHistoryAdapter(filterContent!!)

        rcvHistorySelectOptions.also {
            it.adapter = filterItemsAdapter
        }
    }

    /**
     * The dashboard must be built before the filters, since filter selections call load(), which
     * refreshes tiles the dashboard created.
     */
    private fun initContent() {

        initDashboard()//Initializing the Dashboard Menu Icons
        initFilters()//Initializing the Filter Menues
    }

    /**
     * True only while a swipe-triggered load is in progress; hideLoader resets it.
     */
    private var isRefresh = false

    /**
     * Backing lists for the two recycler adapters; they hold mixed item types, so they are typed
     * as Any.
     */
    private var adminContent: ArrayList<Any>? = null
    private var filterContent: ArrayList<Any>? = null
    var adminItemsAdapter: AdminItemsAdapter? = null

    private var historyItem: HomeHistoryItem? = null
    private var historyItems: ArrayList<HistoryItem>? = null

    //Starting global history items

    //Check in history item
    private var checkInHistoryItem: HistoryItem? = null
    /**
     * The tile fields are kept so that OnlineDashboardHandler can set their titles after each
     * load.
     */
    private var checkOutHistoryItem: HistoryItem? = null
    private var auditHistoryItem: HistoryItem? = null
    private var orderHistoryItem: HistoryItem? = null
    private var winsHistoryItem: HistoryItem? = null
    private var outletHistoryItem: HistoryItem? = null
    private var percentageHistoryItem: HistoryItem? = null
    private var strikeRateHistoryItem: HistoryItem? = null

    /**
     * Every dashboard reload goes through here: it refreshes params from the current filters, then
     * asks the main view model for a new summary.
     */
    private fun load() {

        prepareParams()

        mainViewModel.get(params)
    }

    /**
     * Created on first use and reused for every later error.
     */
    private var sError: SabianErrorView? = null

    /**
     * The error view is attached to the dashboard container. The Retry button is set up only when
     * a retryAction is passed; without one, the button settings from an earlier call stay in
     * place.
     */
    private fun showError(title: String, message: String, retryAction: (() -> Unit)? = null) {

        if (sError == null)
            sError = SabianErrorView(this).also {
                it.setParentContainer(findViewById<LinearLayout>(R.id.ll_MainDashboardContainer))
            }

        sError!!.setErrorTitle(title)
        sError!!.setErrorSubTitle(message)

        if (retryAction != null) {

            sError!!.setOnErrorButtonListener { retryAction() }
            sError!!.setShowRetryButton(true)
            sError!!.setErroButtonText("Retry")
        }

        sError!!.showError()
    }

    private fun hideError() {

        if (sError != null) sError!!.hideError()
    }

    /**
     * Shared by load() and the filter fetches, and copied by LoadSingleReport. prepareParams only
     * adds or overwrites keys and never removes any.
     */
    var params: HashMap<String, String> = HashMap()
    private var askBeforeLoad = true
    /**
     * Dates go out in LocalDate's ISO form, e.g. "2020-03-05"; filters with no selection add no
     * key, and the admin's own ID goes out under "UserID" whenever admin is set.
     */
    private fun prepareParams() {

        params.also {

            // LoadFilterOptions is always sent as "false".
            it["LoadFilterOptions"] = "false"
            admin?.let { adminUser -> it["UserID"] = adminUser.UserID.toString() }
            // The selected field user is sent as FieldUserID, kept apart from the admin's own
            // UserID.
            if (searchUser != null) it["FieldUserID"] = searchUser!!.UserID.toString()
            if (searchOutlet != null) it["OutletID"] = searchOutlet!!.OutletID.toString()
            // The region filter sends RouteID under the RegionID key.
            if (searchRegion != null) it["RegionID"] = searchRegion!!.RouteID.toString()
            if (searchFromDate != null) it["FromDate"] = searchFromDate!!.toString()
            if (searchToDate != null) it["ToDate"] = searchToDate!!.toString()
        }
    }

    /**
     * During a swipe refresh the control's own spinner is already showing, so no dialog is opened.
     */
    private fun showLoader() {

        if (!isRefresh) SabianUtilities.showLoadingDialog(this, "Loading report", "Please wait")
    }

    /**
     * Closes whichever indicator showLoader's mode used, then clears the refresh flag so the next
     * load uses the dialog again.
     */
    fun hideLoader() {

        if (!isRefresh) SabianUtilities.hideLoadingDialog()
        else findViewById<SwipyRefreshLayout>(R.id.srl_MainDashboardRefreshItems)
            .setRefreshing(false)

        isRefresh = false
    }

    /**
     * Runs one tile's report request. Creating it replaces reportLoadAction, so the single view
     * model's next success goes to this opener.
     */
    private inner class LoadSingleReport(report: String, actionListener: ((SabianHistory) -> Unit)? = null) {

        private var action: String = ""
        /**
         * Its own map, so the "report" key never reaches the activity's shared params.
         */
        private var params: HashMap<String, String> = HashMap()

        init {

            action = report
            reportLoadAction = actionListener
        }

        private fun prepareParams() {

            // Updates the activity params first, so the copy carries the latest filters.
            this@AdminHomeActivity.prepareParams()

            params.also {

                it.putAll(this@AdminHomeActivity.params)
                // The report name picks which report the server returns, e.g. "orders" for both
                // the Orders and Wins tiles.
                it["report"] = action
            }
        }

        fun load() {

            prepareParams()

            // The result reaches reportLoadAction through initSingleViewModel's observer.
            singleViewModel.get(params)
        }
    }

    @Suppress("DeferredResultUnused")
    inner class OnlineDashboardHandler(private val summary: SabianAdminSummary) {

        /**
         * Each list is rebuilt from scratch, so a null array in the summary leaves that option
         * list empty rather than keeping old entries.
         */
        fun updateFilters() {

            //Save all the filter options
            //Saving all the regions
            regions = ArrayList()
            if (summary.regions != null) {

                regions!!.addAll(summary.regions!!.toList())
            }

            //Saving all the outlets
            outlets = ArrayList()
            if (summary.outlets != null) {

                outlets!!.addAll(summary.outlets!!.toList())
            }

            //Saving all the users
            users = ArrayList()
            if (summary.users != null) {

                users!!.addAll(summary.users!!.toList())
            }
        }

        /**
         * Detail lists go to HistoryHelper first; then each count tile shows its total, or 0 when
         * the report or field is missing.
         */
        fun syncHistory() {

            syncGlobalHistoryItems()

            checkInHistoryItem?.let { it.setTitle((summary.report?.totalCheckIns ?: 0).toString()) }
            checkOutHistoryItem?.let { it.setTitle((summary.report?.totalCheckOuts ?: 0).toString()) }
            auditHistoryItem?.let { it.setTitle((summary.report?.totalAudits ?: 0).toString()) }

            val totalOrders = summary.report?.totalOrders ?: 0
            val totalWins = summary.report?.totalWins ?: 0
            winsHistoryItem?.let { it.setTitle(totalWins.toString()) }
            orderHistoryItem?.let { it.setTitle(totalOrders.toString()) }
            outletHistoryItem?.let { it.setTitle((summary.report?.totalOutlets ?: 0).toString()) }

            // The tile shows the mean of the category percentages. Each category adds 100 to the
            // divisor, so for 50 and 70 the total is 120 against 200, and 0.6 × 100 gives "60%".
            var totalPercentage = 0f
            var validCategoriesCount = 0

            // Stores the categories for the penetration grid; no report or penetration data leaves
            // it empty.
            penetrations = ArrayList()
            summary.report?.penetration?.let {
                for (percentagePenetration in it) {
                    totalPercentage += percentagePenetration.percentagePenetration
                    validCategoriesCount += 100
                    penetrations!!.add(percentagePenetration)
                }
            }

            // With no categories the divisor is 0, so the tile shows "0%" instead of dividing.
            percentageHistoryItem?.let { it.setTitle("${if (validCategoriesCount > 0) ((totalPercentage.div(validCategoriesCount)) * 100).toInt() else 0}%") }

            // Both accumulators are reset so the strike-rate mean starts fresh.
            totalPercentage = 0f
            validCategoriesCount = 0

            strikeRates = ArrayList()

            // Same mean as above: strike rates 40, 60 and 80 give 180 against 300, shown as "60%".
            summary.report?.strikeRate?.let {
                for (strikeRate in it) {
                    totalPercentage += strikeRate.strikeRate
                    validCategoriesCount += 100
                    strikeRates!!.add(strikeRate)
                }
            }

            strikeRateHistoryItem?.let { it.setTitle("${if (validCategoriesCount > 0) ((totalPercentage.div(validCategoriesCount)) * 100).toInt() else 0}%") }
        }

        /**
         * Copies each detail array from the report into a new list and hands it to HistoryHelper,
         * where the tile openers can read it; a missing report or array gives an empty list.
         */
        private fun syncGlobalHistoryItems() {

            val report = summary.report

            var checkIns = ArrayList<SabianAttendance>()
            report?.checkins?.let { checkIns.addAll(it.toList()) }
            HistoryHelper.setHistoryCheckIns(checkIns)

            // A new list is assigned to the same variable, so the check-in list already handed
            // over stays separate.
            checkIns = ArrayList()
            report?.checkouts?.let { checkIns.addAll(it.toList()) }
            HistoryHelper.setHistoryCheckOuts(checkIns)

            val orders = ArrayList<SabianOrder>()
            report?.orders?.let { orders.addAll(it.toList()) }
            HistoryHelper.setHistoryOrders(orders)

            val audits = ArrayList<SabianAudit>()
            report?.audits?.let { audits.addAll(it.toList()) }
            HistoryHelper.setHistoryAudits(audits)

            val outlets = ArrayList<SabianOutlet>()
            report?.outlets?.let { outlets.addAll(it.toList()) }
            HistoryHelper.setHistoryOutlets(outlets)
        }

        /**
         * Filter lists and tile titles are rebuilt on the main thread. The main-thread coroutine
         * waits on join so that the loader is hidden and the adapter refreshed only after both
         * steps finish.
         */
        fun updateInterface() {

            // Filters and history are synced on the main thread, then the UI refreshes once done
            val syncJob = GlobalScope.launch(Dispatchers.Main) {
                updateFilters()
                syncHistory()
            }

            // Launched on the main dispatcher like syncJob, so it runs only after syncJob has
            // started and completed.
            GlobalScope.launch(Dispatchers.Main) {
                syncJob.join()
                hideLoader()
                adminItemsAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Callback set that each filter modal registers so the filter view model observers can drive
     * its loader, fill its list or offer a retry.
     */
    interface FilterLoadListener<T> {

        fun onBeforeLoad()
        fun onSuccess(data: Array<T>)
        fun onError(title: String, message: String, statusCode: Int)
    }

    /**
     * Numeric IDs given to the tiles (201–208) and the filter chips (101–105) through setID.
     */
    companion object {

        private const val HISTORY_ITEM_CHECKINS = 201
        private const val HISTORY_ITEM_CHECKOUT = 202
        private const val HISTORY_ITEM_ORDERS = 203
        private const val HISTORY_ITEM_AUDITS = 204
        private const val HISTORY_ITEM_WINS = 205
        private const val HISTORY_ITEM_OUTLETS = 206
        private const val HISTORY_ITEM_PERCENTAGE = 207
        private const val HISTORY_ITEM_STRIKE = 208

        private const val HISTORY_OPTION_ITEM_ROUTE = 101
        private const val HISTORY_OPTION_ITEM_FROM_DATE = 102
        private const val HISTORY_OPTION_ITEM_TO_DATE = 103
        private const val HISTORY_OPTION_ITEM_OUTLET = 104
        private const val HISTORY_OPTION_ITEM_USER = 105
    }
}
