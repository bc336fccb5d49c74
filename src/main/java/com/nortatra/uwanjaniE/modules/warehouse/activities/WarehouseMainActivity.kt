/*
 * Shows the warehouse home content in a vertical list, backed by WarehouseMainViewModel. onCreate
 * registers the LiveData observers, wires the list and pull-to-refresh, sets up the search menu,
 * then calls viewModel.init(). Once the current user is known, load() asks the view model for
 * data, and a successful response is handed back through viewModel.init(data). The content and
 * search observers both fill one shared adapter, created on first use. The isRefresh flag links
 * the refresh listener, showLoader and hideLoader so that a swipe refresh shows its own indicator
 * instead of the loading dialog.
 */
package com.nortatra.uwanjaniE.modules.warehouse.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.liveData.StateData.DataStatus
import com.nortatra.uwanjani.operations.SabianAppMenu
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjaniE.activities.EnterpriseActivity
import com.nortatra.uwanjaniE.adapters.MainContentAdapter
import com.nortatra.uwanjaniE.modules.warehouse.activities.retail.SalesSingleActivity
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.WarehouseMainViewModel
import com.nortatra.uwanjaniE.structures.SalesPerson
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.structures.json.HomeData
import com.nortatra.uwanjani.R

open class WarehouseMainActivity : EnterpriseActivity() , WareHouse.OnWarehouseListSelectListener, SalesPerson.OnSalesPersonSelectedListener {

    private val viewModel: WarehouseMainViewModel by viewModels()
    private lateinit var refresher: SwipyRefreshLayout
    // True while a pull-to-refresh is running; the loading dialog is skipped then
    private var isRefresh=false
    protected var adapter: MainContentAdapter? = null

    /**
     * Observers are registered before viewModel.init() so that anything it publishes reaches them.
     * refresher is only used when isRefresh is set, and only its listener sets that.
     */
    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        setContentView(R.layout.ent_warehouse_activity_main)
        initViewModel()
        initElements()
        initMenu()
        viewModel.init()
    }

    private fun initElements(){
        mainContainer=findViewById<RelativeLayout>(R.id.rll_MainStoreItemsContainer)
        val layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        val rcl = findViewById<RecyclerView>(R.id.rcl_WarehouseItems)
        rcl.layoutManager = layoutManager
        val dividerItemDecoration = DividerItemDecoration(rcl.context, RecyclerView.VERTICAL)
        dividerItemDecoration.setDrawable( rcl.context.resources.getDrawable(R.drawable.drawer_list_divider))
        rcl.addItemDecoration(dividerItemDecoration)
        //init this refresher
        refresher=findViewById(R.id.srl_WarehouseItems)
        // Setting isRefresh before load() makes showLoader skip the dialog and makes hideLoader
        // stop the swipe spinner instead.
        refresher.setOnRefreshListener {
            isRefresh=true
            load()
        }
        refresher.setColorSchemeColors(ContextCompat.getColor(this,R.color.uwanjani_theme_color))
    }

    /**
     * Data is only requested once the user is loaded, not in onCreate.
     */
    override fun onCurrentUserLoaded(user: SabianUser) {
        super.onCurrentUserLoaded(user)
        updateProfileHeader()
        load()
    }

    private fun initViewModel(){
        viewModel.getData().observe(this, {
            when(it.status){
                DataStatus.LOADING->{
                    showLoader("Loading","Please wait..")
                    hideError()
                }
                DataStatus.SUCCESS->{
                    hideLoader()
                    // The !! calls throw if a SUCCESS state has no response or data.
                    val data:HomeData= it.response!!.data!!
                    viewModel.init(data)
                }
                DataStatus.ERROR->{
                    hideLoader()
                    val response=it.response!!
                    // Retry calls load() again, and the last argument is true only when the status
                    // code equals NortatraConfig.STATUS_CODE_UNACCEPTABLE.
                    showError(response.title,response.message,{load()},response.statusCode==NortatraConfig.STATUS_CODE_UNACCEPTABLE)
                }
                else -> {}
            }
        })
        // The first list creates the adapter and attaches it to the RecyclerView. Later lists
        // replace its contents and redraw everything. An empty list shows a "0 results" message
        // with no retry action.
        viewModel.content.observe(this,{
            if(adapter!=null) {
                adapter!!.setContents(it)
                adapter!!.notifyDataSetChanged()
            }else{
                adapter= MainContentAdapter(it)
                findViewById<RecyclerView>(R.id.rcl_WarehouseItems).adapter=adapter
            }
            if(it.isEmpty()){
                showError("0 results","No results found",null,true,"")
            }else{hideError()}
        })
        // Search LOADING only clears an error and shows no dialog, and search ERROR falls into the
        // empty else, so it shows nothing.
        viewModel.search.observe(this,{
            when(it.status){
                DataStatus.LOADING->{
                    hideError()
                }
                DataStatus.SUCCESS->{
                    val response:ArrayList<Any> = it.response!!.data!!
                    if(adapter!=null) {
                        adapter!!.setContents(response)
                        adapter!!.notifyDataSetChanged()
                    }else{
                        adapter= MainContentAdapter(response)
                        findViewById<RecyclerView>(R.id.rcl_WarehouseItems).adapter=adapter
                    }
                    if(response.isEmpty()){
                        showError("0 results","No results found",null,true,"")
                    }else{hideError()}
                }
                else->{

                }
            }
        })
        viewModel.selectedWarehouse.observe(this,{
            // The pair holds the position first and the item second, so the values are swapped
            // into the listener's parameter order.
            onWarehouseSelect(it.second,it.first)
        })
        viewModel.selectedSalesPerson.observe(this,{
            onSalesPersonSelect(it.second,it.first)
        })
        registerDefaultObservers(viewModel)
    }

    /**
     * The search listener is set before super.initMenu(), and appMenu may be null, in which case
     * none of this applies.
     */
    override fun initMenu() {
        appMenu?.setAllowSearch(true)
        appMenu?.setOnSearchListener(object : SabianAppMenu.OnSearchListener{
            override fun onSearch(text: String?) {
                // The !! throws if the menu reports a null search text.
                searchData(text!!)
            }

            override fun onSearchOpen() {
                profileHolder?.visibility=View.GONE
            }

            override fun onSearchClose() {
                profileHolder?.visibility=View.VISIBLE
            }

        })
        super.initMenu()
        updateProfileHeader()
    }

    private fun load(){
        val params: HashMap<String,String> = HashMap()
        // The params are always empty, and isRefresh tells the view model whether this is a swipe
        // refresh.
        viewModel.get(params,isRefresh)
    }

    override fun onWarehouseSelect(wareHouse: WareHouse, position: Int) {
        val intent= Intent(this,WarehouseSingleActivity::class.java)
        // The detail screen receives the warehouse ID and name under these extra keys.
        intent.putExtra("intentWarehouse",wareHouse.ID)
        intent.putExtra("intentWarehouseName",wareHouse.name)
        startActivity(intent)
    }

    override fun onSalesPersonSelect(salesPerson: SalesPerson, position: Int) {
        val intent= Intent(this,SalesSingleActivity::class.java)
        intent.putExtra("intentUserID",salesPerson.UserID)
        startActivity(intent)
    }

    private fun searchData(query:String){
        viewModel.search(query)
    }

    /**
     * With isRefresh true (a swipe refresh), no dialog opens. A null subTitle falls back to
     * "Please wait".
     */
    private fun showLoader(title:String,subTitle:String?=null){
        if(!isRefresh) {
            SabianUtilities.showLoadingDialog(this@WarehouseMainActivity, title, subTitle ?: "Please wait")
        }
    }

    private fun hideLoader(){
        if(!isRefresh){
            SabianUtilities.hideLoadingDialog()
        }else{
            refresher.isRefreshing=false
        }
        // The flag is reset after every finished load, so a swipe refresh followed by an error
        // retry shows the dialog again.
        isRefresh=false
    }

    /**
     * Returning false here turns off the base class's bottom menu for this screen.
     */
    override fun initBottomMenu(): Boolean {
        return false
    }

}
