/*
 * Runs the enterprise dashboard screen: on creation it first requires location services to be on,
 * and otherwise closes, then wires views, menus and view-model observers before requesting the
 * dashboard data. Data moves one way, from MainViewModel LiveData into the UI: content feeds the
 * adapter, notification counters feed the top menu badge, and the load state drives the loader,
 * errors and the success handoff to ActionHelpers. The isRefresh flag is shared by the swipe
 * listener, showLoader and hideLoader. initMenu must run before initViewModel, because the
 * notifications observer uses the lateinit topCartMenu.
 */
package com.nortatra.uwanjaniE.activities

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.MessagesActivity
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.dashboard.DashboardAdapter
import com.nortatra.uwanjani.adapters.dashboard.models.DashboardItem
import com.nortatra.uwanjani.broadcasters.ActionDataLoader
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.database.DatabaseManager
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.operations.SabianDrawerMenu
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.broadcasters.EActionActivityLoad
import com.nortatra.uwanjaniE.operations.TopCartMenuHandler
import com.nortatra.uwanjaniE.structures.json.HomeData
import com.nortatra.uwanjaniE.viewModels.MainViewModel

class Home : EnterpriseActivity() {

    /**
     * Set by the swipe listener and cleared by hideLoader; while true, loading shows the refresh
     * spinner instead of a dialog.
     */
    private var isRefresh: Boolean = false

    private lateinit var refresher: SwipyRefreshLayout

    /**
     * Looked up by the key in selectedDashboardItem; a key with no entry is ignored, and
     * registering a key again replaces its action.
     */
    var dashboardKeys = LinkedHashMap<String, (DashboardItem) -> Unit>()

    private lateinit var topCartMenu: TopCartMenuHandler

    /**
     * Latest dashboard list; the error branch uses its size to tell whether anything has been
     * shown yet.
     */
    private var content: ArrayList<Any>? = null

    /**
     * Stays null until content first arrives, so the RecyclerView starts with no adapter.
     */
    private var adapter: DashboardAdapter? = null

    private val viewModel: MainViewModel by sabianViewModels { MainViewModel(application) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.ent_activity_home)

        // With location off, both modal buttons finish the activity; "Turn On" opens the location
        // settings screen first.
        if(!NortatraSystem.isGpsStatusOn(applicationContext)){
            SabianUtilities.DisplayModal(this@Home,getString(R.string.gps_off_error_title),getString(R.string.gps_off_error_message),"Turn On","Cancel",{e->

                this@Home.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))

                finish()
            },{e->

                finish()
            })


            // Skips every init call, so refresher and topCartMenu stay unassigned for this
            // short-lived instance.
            return
        }

        initLocationService()

       initElements()

        initMenu()

        initViewModel()

        viewModel.init()

        load()
    }

    override fun initDrawerMenuKeys() {
        super.initDrawerMenuKeys()

        drawerMenu?.registerDrawerMenuKey("take_a_tour"){
            SabianUtilities.DisplayMessage(this,"Coming Soon")
        }

        drawerMenu?.registerDrawerMenuKey("help"){
            SabianUtilities.DisplayMessage(this,"Coming Soon")
        }

        drawerMenu?.registerDrawerMenuKey("header_menu"){
            SabianUtilities.DisplayMessage(this,"Coming Soon")
        }

        // Only closes the drawer, since this screen is already showing.
        drawerMenu?.registerDrawerMenuKey("home"){

            drawerMenu?.closeDrawer()
        }

        drawerMenu?.registerDrawerMenuKey("messages"){
            drawerMenu?.closeDrawer()

            startActivity(Intent(this, MessagesActivity::class.java))

        }

        drawerMenu?.registerDrawerMenuKey("logout"){
            drawerMenu?.closeDrawer()

            logOut(true)
        }

        drawerMenu?.registerDrawerMenuKey("database"){
            drawerMenu?.closeDrawer()

            startActivity(Intent(this, DatabaseManager::class.java))
        }

        // Opens the Home class from the other package, not this activity.
        drawerMenu?.registerDrawerMenuKey("main"){
            drawerMenu?.closeDrawer()

            startActivity(Intent(this, com.nortatra.uwanjani.Home::class.java))
        }

        drawerMenu?.registerDrawerMenuKey("offline"){
            drawerMenu?.closeDrawer()

            startActivity(Intent(this, EOfflineActivity::class.java))
        }

        drawerMenu?.registerDrawerMenuKey("offline_troubleshoot"){
            drawerMenu?.closeDrawer()

            startActivity(Intent(this, EOfflineTroubleShootActivity::class.java))
        }
    }

    private fun initViewModel(){
        viewModel.selectedDashboardItem.observe(this, Observer {
            // Each emission is a pair: first is the dashboard key, second the item passed to its
            // action.
            val action = dashboardKeys[it.first]
            SabianUtilities.WriteLog("Total dashboard keys ${dashboardKeys.size}")
            action?.invoke(it.second)
        })

        viewModel.currentUser.observe(this, Observer {
            currentUser = it
            updateProfileHeader()
        })

        viewModel.content.observe(this, Observer {
            content = it

            // Later emissions reuse the adapter, swap its contents and redraw every row.
            if(adapter != null){
                adapter!!.contents = it
                adapter!!.notifyDataSetChanged()
            }
            else{
                adapter = DashboardAdapter(it)
                findViewById<RecyclerView>(R.id.rcl_MainDashboardItems).adapter = adapter
            }
        })

        viewModel.notifications.notifications.observe(this, Observer {
             // The badge shows the sum of all counters; an empty map gives 0.
             topCartMenu.setCounter(it.values.sumBy {noti -> noti.counter })
        })

        registerDrawerMenuObservers(viewModel)

        registerDefaultObservers(viewModel)

        viewModel.data.observe(this@Home, Observer {

            val response = it.response
            val status = it.status

            when(status){
                StateData.DataStatus.LOADING ->{
                    showLoader("Loading", "Please wait..")
                    hideError()
                }
                StateData.DataStatus.SUCCESS -> {
                    hideLoader()

                    // Success is assumed to carry both a response and its data; the data goes to
                    // the view model, then to the download action, and only after that is the page
                    // load event fired.
                    val data = response!!.data!!

                    viewModel.init(data)

                    ActionHelpers.init()

                    ActionHelpers.getActionDataDownload().trigger(
                        ActionDataLoader.Payload<HomeData>()
                            .setAction(1)
                            .setContext(this)
                            .setSourceContext("activity")
                            .setData(data)
                            .setDataJson(data.jsonData)
                    )

                    // Fires after the download trigger, so page-load handlers run after the loaded
                    // data has been handed off.
                    triggerPageEvent(EActionActivityLoad.ACTIVITY_LOAD_DATA)

                    SabianUtilities.DisplayMessage(this, "Welcome Back ${currentUser?.getNames()}", SabianToast.MessageType.SUCCESS)
                }
                StateData.DataStatus.ERROR -> {
                    val title = response!!.title
                    val message = response.message
                    val statusCode = response.statusCode

                    hideLoader()

                    // Only the first action is offered; Cancel finishes the screen only for the
                    // forbidden status code and otherwise just dismisses.
                    if(response.hasActions()){
                        val action = response.actions!!.first()

                        SabianUtilities.DisplayModal(
                            this,
                            title,
                            message,
                            action.title,
                            "Cancel", { action.responseAction.handle() },
                        { when(statusCode){
                            NortatraConfig.STATUS_CODE_FORBIDDEN ->{
                                finish()
                            }
                        }}
                        )
                    }
                    else{
                        // The last argument is true for the unacceptable status or when nothing is
                        // loaded; for example, a null content gives size 0 and true, while three
                        // items with another status give false.
                        showError(title, message, null, statusCode == NortatraConfig.STATUS_CODE_UNACCEPTABLE || content?.size?:0 == 0)
                    }
                }
                else ->{
                }
            }
        })
    }

    private fun load(){
        // Sends an empty parameter map, and the isRefresh flag tells the view model whether this
        // load came from a swipe.
        viewModel.get(HashMap(), defaultResponseActions, isRefresh)
    }

   private fun initElements(){

       mainContainer = findViewById(R.id.rll_MainDashboardItemsContainer)

       val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

       findViewById<RecyclerView>(R.id.rcl_MainDashboardItems).layoutManager = linearLayoutManager
       findViewById<RecyclerView>(R.id.rcl_MainDashboardItems).adapter = adapter

       refresher = findViewById<SwipyRefreshLayout>(R.id.srl_MainDashboardRefreshItems).apply {
           // isRefresh is set before load so that the LOADING state routes to the spinner; the
           // swipe direction is not used.
           setOnRefreshListener { direction ->
                isRefresh = true

               load()
           }

           setColorSchemeColors(ContextCompat.getColor(this@Home, R.color.uwanjani_theme_color))
       }
    }

    override fun initMenu(){
        // Runs before super.initMenu so the profile header is filled when the base menu is built.
        updateProfileHeader()

        super.initMenu()

        // Tapping the menu icon opens the drawer, and the badge starts at 0 until notifications
        // arrive.
        topCartMenu = TopCartMenuHandler(this) {_,_ ->
            drawerMenu?.openDrawer()
        }

        topCartMenu.icon = R.drawable.vc_notifications_active_24dp

        topCartMenu.setCounter(0)
    }

    override fun initDrawerLayout(): Boolean {
        // These ids belong to this layout, which is why Home supplies them instead of the base
        // class.
        drawerLayout = findViewById(R.id.home_drawerlayout)
        drawerContainer = findViewById(R.id.home_right_drawer)
        drawerOptionRecyclerList = findViewById(R.id.home_navigation_list)

        return true
    }

    override fun getDrawerMenu(): SabianDrawerMenu {
        if(homeDrawerMenu == null) {
            homeDrawerMenu = HomeDrawerMenu()
            // Home's drawer keys are registered on the inherited drawerMenu field: it names this menu.
            drawerMenu = homeDrawerMenu
        }

        return homeDrawerMenu as HomeDrawerMenu
    }

    private var homeDrawerMenu : HomeDrawerMenu?  = null

    /**
     * Both hooks have empty bodies, so this menu builds no content of its own and ignores action
     * notifications.
     */
    private inner class HomeDrawerMenu : SabianDrawerMenu(){

        override fun initMenuContent() {

        }

        override fun notifyDrawerActionListeners(action: Int) {

        }

    }



    /**
     * Returning false turns the bottom menu off for this screen.
     */
    override fun initBottomMenu(): Boolean = false

    public override fun onStart() {
        super.onStart()
    }

    private fun showLoader(title:String, subTitle:String? = null){
        // During a swipe the spinner already stands for the load, so no dialog is stacked on it.
        if(isRefresh){
            refresher.setRefreshing(true)

            return
        }

        SabianUtilities.showLoadingDialog(this, title, subTitle)
    }

    private fun hideLoader(){
        if(isRefresh){
            refresher.setRefreshing(false)

            // Cleared here so the next non-swipe load uses the dialog again; only the SUCCESS and
            // ERROR branches call this, so other states leave the spinner as it is.
            isRefresh = false

            return
        }

        SabianUtilities.hideLoadingDialog()
    }

    /**
     * Stores the action under its key, replacing any earlier action for the same key.
     */
    fun registerDashboardKey(key: String, action: (DashboardItem) -> Unit){
        dashboardKeys[key] = action
    }

}
