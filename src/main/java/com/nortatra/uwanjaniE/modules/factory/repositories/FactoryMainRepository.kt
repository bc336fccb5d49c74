/*
 * Fetches the home data for the factory screen from the enterprise factory endpoint and reports
 * progress through a state live data. A caller invokes get, which builds a FactoryLoader and picks
 * the online or offline path based on whether the network is on. The online path merges user,
 * region and location parameters with the caller's, parses the JSON reply into HomeData, then
 * clears and refills the factory and warehouse helpers on the IO dispatcher before posting
 * success. Parse failures and server errors post error states, and with no network an error is
 * posted at once without a request.
 */
package com.nortatra.uwanjaniE.modules.factory.repositories

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.helpers.NortatraLocationHelper
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.factory.FactoryHelper
import com.nortatra.uwanjaniE.modules.warehouse.helpers.WarehouseHelper
import com.nortatra.uwanjaniE.structures.Factory
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.structures.json.HomeData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.nortatra.uwanjani.helpers.NortatraConfig

open class FactoryMainRepository : SabianRepository {

    /**
     * Observers read results from here, and every loader created by this repository posts into
     * this one live data.
     */
    val data : StateLiveData<HomeData> = StateLiveData<HomeData>()
    /**
     * One StateData instance is shared by all loaders of this repository, and each posted value is
     * built through it.
     */
    protected var state : StateData<HomeData> = StateData()

    constructor(context: Context, scope: CoroutineScope = GlobalScope) : super(context, scope)

    /**
     * It is an inner class so that it can reach the repository's data, state, context and
     * currentUser.
     */
    protected open inner class FactoryLoader(params: HashMap<String, String>, private val isRefresh: Boolean) : SabianRepository.IDataSource {

        private val onlineParams: HashMap<String, String> = HashMap<String,String>()
        init {
            // The flag is sent as the string "true" or "false". It is stored before the caller's
            // params, so a caller-supplied isRefresh key replaces it.
            onlineParams["isRefresh"] = isRefresh.toString()
            onlineParams.putAll(params)
        }

        // Factories are synced first and warehouses second. Each helper is cleared before it is
        // set, so a null list in the reply leaves that helper cleared with nothing set.
        fun sync(factoryData: HomeData) {
            factoryData.factories.let {factories ->
                FactoryHelper.init()
                FactoryHelper.clearFactories()
                factories?.toList()?.let {
                    // The elements are copied into a new ArrayList, so the helper holds a list
                    // separate from the parsed HomeData.
                    FactoryHelper.setFactories(ArrayList<Factory>().also { cat -> cat.addAll(it) })
                }
            }
//          warehouses
            factoryData.wareHouses.let { warehouses ->
                WarehouseHelper.init(context, false)
                WarehouseHelper.clearWarehouses()
                warehouses?.toList()?.let {
                    WarehouseHelper.setWareHouses(ArrayList<WareHouse>().also { cat -> cat.addAll(it) })
                }
            }
        }

        override fun load(context: Context) {
            if(SabianUtilities.IsNetworkOn(context))
                loadOnline()
            else
                loadOffline()
        }

        override fun loadOnline() {
            val params = getOnlineParams()
            SabianOnlineHandler(context,
                "https://apps.example/uwanjani/api/v1/enterprise/factory",
                object : SabianOnlineHandler.OnRequestListener {
                    override fun onBeforeLoad() {
                    data.postValue(state.loading())
                }

                override fun onSuccessLoad(response: String?) {
                    try {
                    // Gson returns null for a null response, and the elvis turns that into an
                    // exception so that it reaches the error branch below.
                    val result: HomeData = SabianUtilities.GetStandardGson().fromJson(response, HomeData::class.java)
                        ?: throw IllegalStateException("Empty response body")
                    val job = defaultScope.launch(ioDispatcher) {
                        sync(result)
                    }

                    // Publish only once the sync has finished
                    defaultScope.launch(defaultDispatcher) {
                        // This second coroutine waits on the sync job, so anyone reading
                        // FactoryHelper or WarehouseHelper after success sees the new lists.
                        job.join()
                        data.postValue(state.success(StateData.Response(result)))
                    }
                } catch (e: Exception) {
                    // Parse failures are tagged with STATUS_CODE_EXCEPTION and carry the thrown
                    // exception, so observers can tell them apart from server errors.
                    data.postValue(state.error(
                        StateData.Response<HomeData>("Error occurred", "Error occurred while trying to load data. Please try again", NortatraConfig.STATUS_CODE_EXCEPTION)
                            .setThrowable(e)))
                    SabianUtilities.WriteLog("Could not serialize data ${e.message}")
                    e.printStackTrace()
                }
                }

                override fun onErrorLoad(title: String?, errorResponse: String?, statusCode: Int) {
                // A null title or null message falls back to fixed text, and the server's status
                // code is passed through unchanged.
                data.postValue(state.error(
                    StateData.Response(
                        title ?: "Error loading data",
                        errorResponse
                            ?: "We've encountered a problem loading the stock items",
                        statusCode
                    )
                ))
            }
            }
            ).setParams(params).get()
        }

        override fun loadOffline() {
            // A status code of -1 marks the no-connection case for observers.
            data.postValue(state.error(
                StateData.Response("No internet connection",
                    "Please connect to the internet and try again", -1)))
        }

        // Keys are added in this order: user ids, region, coordinates, then onlineParams. Later
        // keys win, so if a caller passes UserID "5", that value replaces the current user's id.
        private fun getOnlineParams() : HashMap<String,String>{
            val params: HashMap<String, String> = HashMap<String,String>()
            currentUser?.let {
                params["UserID"] = it.UserID.toString()
                params["CompanyID"] = it.companyID.toString()
                // RegionID is only sent when getRoute(false) returns a route.
                it.getRoute(false)?.let { region -> params["RegionID"] = region.ID.toString() }
            }

            NortatraLocationHelper.getCurrentCoordinates(context.applicationContext)?.let {
                params["Latitude"] = it["latitude"].toString()
                params["Longitude"] = it["longitude"].toString()
            }
            params.putAll(onlineParams)
            return params
        }
    }

    fun get(params: HashMap<String, String>, isRefresh: Boolean) {
        // Each call builds a fresh loader, so repeated calls run independently but all post to the
        // same data.
        FactoryLoader(params, isRefresh).load(context = context)
    }
}
