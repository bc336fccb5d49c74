/*
 * Shows an auditor's list of content (warehouses, factories, sales people) from
 * AuditorMainViewModel in a RecyclerView, with search and pull-to-refresh. onCreate sets up the
 * views, observers and menu, then calls viewModel.init(). Loading waits for the current user so
 * that load() can send user and location parameters. The observers turn each LOADING/SUCCESS/ERROR
 * state into a loader, list or error view, and route selections from the view model to methods
 * that open detail screens. The isRefresh flag, set by pull-to-refresh, decides whether progress
 * appears as the swipe spinner or as a dialog, and hideLoader clears it.
 */
package com.nortatra.uwanjaniE.modules.auditors.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.nortatra.uwanjani.helpers.NortatraConfig
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraLocationHelper
import com.nortatra.uwanjani.liveData.StateData.DataStatus
import com.nortatra.uwanjani.operations.SabianAppMenu
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjaniE.activities.EnterpriseActivity
import com.nortatra.uwanjaniE.adapters.MainContentAdapter
import com.nortatra.uwanjaniE.modules.auditors.viewModels.AuditorMainViewModel
import com.nortatra.uwanjaniE.structures.Factory
import com.nortatra.uwanjaniE.structures.SalesPerson
import com.nortatra.uwanjaniE.structures.WareHouse

open class AuditorMainActivity: EnterpriseActivity(), WareHouse.OnWarehouseListSelectListener,
    Factory.OnFactoryListSelectListener, SalesPerson.OnSalesPersonSelectedListener{
    protected var adapter: MainContentAdapter? = null
    private val viewModel by viewModels<AuditorMainViewModel>()
    /**
     * True while a pull-to-refresh load is running; it is passed to viewModel.get and makes
     * showLoader/hideLoader use the swipe spinner instead of the dialog.
     */
    private var isRefresh = false

    private lateinit var refresher: SwipyRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ent_auditor_activity_main)

        // initElements must run first: refresher is lateinit, and an observer calling showLoader
        // before it is set would throw UninitializedPropertyAccessException.
        initElements()
        initViewModel()
        initMenu()
        viewModel.init()
    }

    /**
     * Loading starts here rather than in onCreate so that getGetParams can include the user's IDs.
     */
    override fun onCurrentUserLoaded(user: SabianUser) {
        super.onCurrentUserLoaded(user)
        updateProfileHeader()
        load()
    }

    private fun initViewModel(){
        viewModel.getData().observe(this) { state ->
            val response = state.response
            when(state.status){
                DataStatus.LOADING ->{
                    showLoader("Loading", "Please wait..")
                    hideError()
                } DataStatus.SUCCESS -> {
                    hideLoader()
                    // The non-null assertions throw if a SUCCESS state carries no response or
                    // data.
                    viewModel.init(response!!.data!!)
                } DataStatus.ERROR -> {
                    hideLoader()
                    // The retry callback reruns load(); the last flag is true only when the status
                    // code equals NortatraConfig.STATUS_CODE_UNACCEPTABLE.
                    showError(response!!.title, response.message, {load()} , response.statusCode == NortatraConfig.STATUS_CODE_UNACCEPTABLE)
                } else -> {

                }
            }
        }

        viewModel.content.observe(this) { contentList ->
            if(adapter != null){
                adapter!!.setContents(contentList)
                adapter!!.notifyDataSetChanged()

            }else {
                adapter = MainContentAdapter(contentList)
                findViewById<RecyclerView>(R.id.rcl_EntAuditorWarehouseList).adapter = adapter
            }

            // An empty list shows a "0 results" message whose retry reloads from the server.
            if(contentList.isEmpty()) showError("0 results", "No results found", { load() }, true)
        }

        viewModel.search.observe(this) { state ->
            val response = state.response
            when(state.status){
                DataStatus.LOADING ->{
                    hideError()
                } DataStatus.SUCCESS -> {
                    // Search results replace the adapter's rows in place; if no content has
                    // arrived yet, the adapter is null and the safe calls do nothing.
                    val contentList: ArrayList<Any> = response!!.data!!
                    adapter?.setContents(contentList)
                    adapter?.notifyDataSetChanged()

                    // Unlike the empty main list, an empty search passes no retry callback.
                    if(contentList.isEmpty()) showError("0 results", "No results found", null, true,"")
                    else hideError()

                } else -> {

                }
            }
        }

        viewModel.selectedWarehouse.observe(this){
            // Each pair holds (position, item), so the values are swapped into the listener's
            // (item, position) order.
            onWarehouseSelect(it.second, it.first)
        }

        viewModel.selectedFactory.observe(this){
            onFactorySelect(it.second, it.first)
        }

        viewModel.selectedSalesPerson.observe(this){
            onSalesPersonSelect(it.second, it.first)
        }

        registerDefaultObservers(viewModel)
    }

    override fun initMenu(){
        appMenu?.setAllowSearch(true)
        appMenu?.setOnSearchListener(object : SabianAppMenu.OnSearchListener {
            override fun onSearch(text: String?) {
                // A null search text from the menu throws here.
                searchData(text!!)
            }
            override fun onSearchOpen() {
                // The profile header is hidden while the search field is open and shown again when
                // it closes.
                profileHolder?.visibility = View.GONE
            }
            override fun onSearchClose() {
                profileHolder?.visibility = View.VISIBLE
            }
        })
        // Search settings are applied before the base menu setup runs.
        super.initMenu()
    }

    override fun initBottomMenu(): Boolean {
        return false
    }

    private fun initElements(){

        mainContainer = findViewById<LinearLayout>(R.id.ll_EntAuditorWarehouseListContainer)
        refresher = findViewById(R.id.srl_EntAuditorWarehouseListRefresh)
        refresher.setColorSchemeColors(ContextCompat.getColor(this@AuditorMainActivity,R.color.uwanjani_theme_color)) //  change the loading circle color
        refresher.setOnRefreshListener {
            isRefresh = true
            load()
        }


        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rcl_EntAuditorWarehouseList).layoutManager = mLayoutManager

        val dividerDrawable = DividerItemDecoration(
            this,
            DividerItemDecoration.VERTICAL
        )
        dividerDrawable.setDrawable(resources.getDrawable(R.drawable.drawer_list_divider))
        findViewById<RecyclerView>(R.id.rcl_EntAuditorWarehouseList).addItemDecoration(dividerDrawable)

        // On a fresh activity the adapter is still null, so the list stays empty until the content
        // observer attaches one.
        findViewById<RecyclerView>(R.id.rcl_EntAuditorWarehouseList).adapter = adapter

    }

    fun load(){
        viewModel.get(getGetParams(), isRefresh)
    }

    /**
     * Example: user 5 with company 2 and route 9 gives {UserID=5, CompanyID=2, RegionID=9}, plus
     * Latitude/Longitude when a location is available. RegionID is left out when getRoute(false)
     * returns null, and all three user keys are left out when no user is loaded.
     */
    protected open fun getGetParams(): HashMap<String, String>{
        val params = HashMap<String, String>()

        //Add current user params if logged in
        if(currentUser != null){
            params["UserID"] = currentUser!!.UserID.toString()
            params["CompanyID"] = currentUser!!.companyID.toString()
            val route = currentUser!!.getRoute(false)
            if(route != null){
                params["RegionID"] = route.ID.toString()
            }
        }

        //Get clients current lat lng position
        val coordinate = NortatraLocationHelper.getCurrentCoordinates(applicationContext)
        if(coordinate != null){
            params["Latitude"] = coordinate["latitude"].toString()
            params["Longitude"] = coordinate["longitude"].toString()
        }
        return params
    }

    protected open fun searchData(query: String) {
        viewModel.search(query)
    }

    override fun onWarehouseSelect(wareHouse: WareHouse, position: Int) {
        val intent = Intent(this, AuditorWarehouseActivity::class.java)
        // The region extra falls back to -1L when the warehouse has no region.
        intent.putExtra("intentWarehouse", wareHouse.ID)
        intent.putExtra("intentWarehouseName", wareHouse.name)
        intent.putExtra("intentWarehouseRegion", wareHouse.region?.ID ?: -1L)
        startActivity(intent)
    }

    override fun onFactorySelect(factory: Factory, position: Int) {
        // Factories are sent with the same extra keys as warehouses, so AuditorFactoryActivity
        // reads its ID, name and region under the "intentWarehouse…" names.
        val intent = Intent(this, AuditorFactoryActivity::class.java)
        intent.putExtra("intentWarehouse", factory.ID)
        intent.putExtra("intentWarehouseName", factory.name)
        intent.putExtra("intentWarehouseRegion", factory.region?.ID ?: -1L)
        startActivity(intent)
    }

    override fun onSalesPersonSelect(salesPerson: SalesPerson, position: Int) {
        SabianUtilities.DisplayMessage(this, "Coming Soon")
    }

    private fun showLoader(title: String, subtitle: String? = null){
        // During a pull-to-refresh only the swipe spinner shows, and the dialog is skipped.
        if(isRefresh) {
            refresher.isRefreshing = true
            return
        }

        SabianUtilities.showLoadingDialog(this, title, subtitle)
    }

    private fun hideLoader(){
        if(isRefresh) {
            refresher.isRefreshing = false
            // Resetting the flag here means the next load() started by retry or search shows the
            // dialog again unless the user pulls to refresh.
            isRefresh = false
        } else {
            SabianUtilities.hideLoadingDialog()
        }
    }
}
