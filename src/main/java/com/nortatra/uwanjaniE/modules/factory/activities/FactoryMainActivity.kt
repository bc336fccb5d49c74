/*
 * Shows warehouses and factories in a RecyclerView, with pull-to-refresh and a search box in the
 * app menu. onCreate sets up the views, the observers and the menu, and then calls
 * viewModel.init(). Data is requested only after the current user has loaded. The data observer
 * drives the loader and error states and passes a successful HomeData back to the view model. The
 * content and search observers fill the adapter, and selections reported by the view model open
 * warehouse or factory detail screens. The isRefresh flag is shared by the refresh listener, load,
 * showLoader and hideLoader, and decides between the swipe spinner and a blocking dialog.
 */
package com.nortatra.uwanjaniE.modules.factory.activities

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
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.operations.SabianAppMenu
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjaniE.activities.EnterpriseActivity
import com.nortatra.uwanjaniE.adapters.MainContentAdapter
import com.nortatra.uwanjaniE.modules.factory.activities.warehouse.FactoryWarehouseSingleActivity
import com.nortatra.uwanjaniE.modules.factory.viewModels.FactoryMainViewModel
import com.nortatra.uwanjaniE.structures.Factory
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.structures.json.HomeData
import java.util.ArrayList

open class FactoryMainActivity :
    EnterpriseActivity(),
    WareHouse.OnWarehouseListSelectListener,
    Factory.OnFactoryListSelectListener {

    protected var adapter: MainContentAdapter? = null
    /**
     * The viewModels delegate scopes this view model to the activity, so it survives configuration
     * changes.
     */
    private val viewModel by viewModels<FactoryMainViewModel>()
    private lateinit var refresher: SwipyRefreshLayout
    /**
     * The pull-to-refresh listener sets this flag, and only hideLoader clears it when that load
     * ends. While it is true, load passes true to viewModel.get and loading shows the swipe
     * spinner.
     */
    private var isRefresh = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ent_factory_activity_main)

        this.initElements()

        this.initViewModel()
        this.initMenu()

        viewModel.init()
    }

    override fun onCurrentUserLoaded(user: SabianUser?) {
        super.onCurrentUserLoaded(user)

        this.updateProfileHeader()
        // The profile header is refreshed first, and then the list data is requested for the
        // loaded user.
        this.load()
    }

    /**
     * Initializes the view model
     */
    private fun initViewModel() {
        viewModel.data.observe(this) { stateData ->
            val response = stateData.response
            val status = stateData.status

            when (status) {
                StateData.DataStatus.LOADING -> {
                    showLoader("Loading", "Please wait..")
                    hideError()
                }
                StateData.DataStatus.SUCCESS -> {
                    hideLoader()
                    // This assumes a successful response carries HomeData in data. A null value or
                    // any other type makes the cast throw.
                    viewModel.init(response?.data as HomeData)
                }
                StateData.DataStatus.ERROR -> {
                    hideLoader()
                    // This assumes an error always has a response, since the !! throws otherwise.
                    // The retry action calls load again, and the last flag is true only for
                    // STATUS_CODE_UNACCEPTABLE.
                    showError(
                        response!!.title,
                        response.message,
                        { load() },
                        response.statusCode == NortatraConfig.STATUS_CODE_UNACCEPTABLE
                    )
                }
                else -> {}
            }
        }

        viewModel.content.observe(this) { list ->
            val currentAdapter = adapter

            // The first emission creates the adapter and attaches it to the list. Later emissions
            // only swap its contents and notify it.
            if (currentAdapter != null) {
                currentAdapter.setContents(list)
                currentAdapter.notifyDataSetChanged()
            } else {
                adapter = MainContentAdapter(list)

                findViewById<RecyclerView>(R.id.rcl_EntFactoryWarehouseList).adapter = adapter
            }

            // An empty list is still handed to the adapter before the empty-state message is
            // shown. That message's retry action reloads.
            if (list.isEmpty()) {
                showError(
                    "0 results",
                    "No results found",
                    { load() },
                    true
                )
            }
        }

        viewModel.search.observe(this) { stateData ->
            val response = stateData.response
            val status = stateData.status

            when (status) {
                StateData.DataStatus.LOADING -> {
                    // Search loading only clears errors and shows no loader.
                    hideError()
                }
                StateData.DataStatus.SUCCESS -> {
                    // This expects the search data to be a list. If no adapter exists yet, the
                    // contents are dropped, but the empty check still runs.
                    val list = response?.data as ArrayList<Object>

                    adapter?.setContents(list)
                    adapter?.notifyDataSetChanged()

                    if (list.isEmpty()) {
                        // Unlike the content empty state, this message has no retry action.
                        showError(
                            "0 results",
                            "No results found",
                            null,
                            true,
                            ""
                        )
                    } else {
                        hideError()
                    }
                }
                else -> {}
            }
        }

        // In each pair, first is the position and second is the item, so they are swapped to match
        // the listener's argument order.
        viewModel.selectedWarehouse.observe(this) { pair ->
            onWarehouseSelect(pair.second, pair.first)
        }
        viewModel.selectedFactory.observe(this) { pair ->
            onFactorySelect(pair.second, pair.first)
        }
    }

    override fun initMenu() {
        appMenu?.setAllowSearch(true)
        appMenu?.onSearchListener = object : SabianAppMenu.OnSearchListener {
            override fun onSearch(text: String?) {
                // A null search text throws here. Otherwise the query goes straight to searchData.
                searchData(text!!)
            }

            override fun onSearchOpen() {
                // The profile header is hidden while search is open and shown again when it
                // closes.
                profileHolder?.visibility = View.GONE
            }

            override fun onSearchClose() {
                profileHolder?.visibility = View.VISIBLE
            }
        }

        super.initMenu()
    }

    override fun initBottomMenu(): Boolean {
        // Bottom menus not boasted here
        return false
    }

    private fun initElements() {
        refresher =
            findViewById(R.id.srl_EntFactoryWarehouseListRefresh)
        refresher.setColorSchemeColors(ContextCompat.getColor(this, R.color.uwanjani_theme_color))

        refresher.setOnRefreshListener {
            // The flag is set before load so the request asks for a refresh and the loader uses
            // the swipe spinner.
            isRefresh = true
            load()
        }

        mainContainer = findViewById<LinearLayout>(R.id.ll_EntFactoryWarehouseListContainer)

        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rcl_EntFactoryWarehouseList).layoutManager = layoutManager

        findViewById<RecyclerView>(R.id.rcl_EntFactoryWarehouseList).addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
                // Getting the divider drawable throws if the resource resolves to null.
                setDrawable(ContextCompat.getDrawable(this@FactoryMainActivity, R.drawable.drawer_list_divider)!!)
            }
        )
    }

    /**
     * Triggers the loading of the warehouse list
     */
    fun load() {
        // isRefresh is false for loads started after the user loads or from an error retry, unless
        // a pull-to-refresh is still pending.
        viewModel.get(isRefresh)
    }

    /**
     * Is triggered when a warehouse is selected from the list
     *
     * @param wareHouse
     *      The selected warehouse
     * @param position
     *      The position at which the warehouse was selected
     */
    override fun onWarehouseSelect(wareHouse: WareHouse, position: Int) {
        startActivity(
            Intent(this, FactoryWarehouseSingleActivity::class.java).apply {
                // The warehouse screen receives its ID and name under literal keys.
                putExtra("intentWarehouse", wareHouse.ID)
                putExtra("intentWarehouseName", wareHouse.name)
            }
        )
    }

    /**
     * Is triggered when a factory is selected from the list
     *
     * @param factory
     *      The selected factory
     * @param position
     *      The position at which the factory was selected
     */
    override fun onFactorySelect(factory: Factory, position: Int) {
        startActivity(
            Intent(this, FactorySingleActivity::class.java).apply {
                // These keys come from FactoryActivity, which defines them for factory screens.
                putExtra(FactoryActivity.PARAM_FACTORY_ID, factory.ID)
                putExtra(FactoryActivity.PARAM_FACTORY_NAME, factory.name)
            }
        )
    }

    /**
     * Shows the loading dialog
     *
     * @param title
     *      The title of the dialog
     * @param subTitle
     *      The sub-title of the dialog
     */
    private fun showLoader(title: String?, subTitle: String? = null) {
        // A pull-to-refresh already shows its own spinner, so the blocking dialog is used only for
        // other loads.
        if (isRefresh) {
            refresher.isRefreshing = true
        } else {
            SabianUtilities.showLoadingDialog(
                this,
                title,
                subTitle
            )
        }
    }

    /**
     * Hides the loading dialogs
     */
    private fun hideLoader() {
        if (isRefresh) {
            refresher.isRefreshing = false
            // Resetting the flag here makes later non-swipe loads use the dialog and pass false to
            // viewModel.get.
            isRefresh = false
        } else {
            SabianUtilities.hideLoadingDialog()
        }
    }

    /**
     * Performs the search action upon call from the
     * app menu
     *
     * @param query
     *      The search query to use
     */
    protected open fun searchData(query: String) {
        // Results arrive through the search observer rather than as a return value.
        viewModel.search(query)
    }
}
