/*
 * Loads warehouse home data for the current user and publishes each outcome through `data`. `get`
 * builds a `WarehouseLoader`, which checks connectivity first. When online it sends a GET with
 * user, route, location and caller parameters; when offline it posts a no-connection error at
 * once. On a parsed response it stores sales people, payment types and warehouses in
 * `WarehouseHelper` before posting success. `stateData` is shared by every loader here and builds
 * each loading, success or error value posted to `data`.
 */
package com.nortatra.uwanjaniE.modules.warehouse.repositories

import android.content.Context

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.helpers.NortatraLocationHelper
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.warehouse.helpers.WarehouseHelper
import com.nortatra.uwanjaniE.structures.ProductPaymentType
import com.nortatra.uwanjaniE.structures.SalesPerson
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.structures.json.HomeData

import kotlinx.coroutines.CoroutineScope

open class WarehouseMainRepository(context: Context, scope: CoroutineScope) :
    SabianRepository(context, scope) {
    val data: StateLiveData<HomeData> = StateLiveData<HomeData>()
    val stateData: StateData<HomeData> = StateData<HomeData>()

    /**
     * @param params Parameters to include in this request
     * @param isRefresh True if this is not the first time this request is loading
     * */
    fun get(params: HashMap<String, String>, isRefresh: Boolean) {
        // Each call creates a new loader, so no request state carries over between calls; the
        // result arrives through data, not as a return value.
        WarehouseLoader(params, isRefresh).load(context)
    }

    protected inner class WarehouseLoader(params: HashMap<String, String>, isRefresh: Boolean) :
        IDataSource {
        /**
         * Holds the caller parameters plus the isRefresh flag; these are merged last in
         * getOnlineParams, so they win over the user and location values.
         */
        private val onlineParams = HashMap<String, String>()

        init {
            //This comes first so that any other value can override this one should that be needed
            onlineParams["isRefresh"] = isRefresh.toString()
            onlineParams.putAll(params)
        }


        override fun load(context: Context) {
            // Connectivity is checked before any request is built, so with no network no handler
            // is created and the error is posted immediately.
            if (SabianUtilities.IsNetworkOn(context)) {
                loadOnline()
            } else {
                loadOffline()
            }
        }

        override fun loadOnline() {
            val params = getOnlineParams()
            SabianOnlineHandler(
                context,
                "https://warehouse.example/api/v1/enterprise/warehouse",
                object : SabianOnlineHandler.OnRequestListener {
                    override fun onBeforeLoad() {
                        // Posted before the request starts so observers can show progress while
                        // they wait.
                        data.postValue(stateData.loading())
                    }

                    override fun onSuccessLoad(response: String?) {
                        // Any exception while parsing or copying lands in the catch and becomes an
                        // error state with code -2. This includes the !! below throwing when the
                        // response has no salesPeople or wareHouses array.
                        try {
                            val homeData = SabianUtilities.GetStandardGson()
                                .fromJson(response, HomeData::class.java)
                            val wareHouses = homeData?.wareHouses
                            val salesPersons = homeData?.salesPeople

                            WarehouseHelper.setSalesPeople(ArrayList<SalesPerson>().apply {
                                addAll(salesPersons?.toList()!!)
                            })

                            // A missing paymentTypes array is replaced by an empty one, so payment
                            // types alone never abort the load.
                            WarehouseHelper.setPaymentTypes(ArrayList<ProductPaymentType>().apply {
                                addAll(homeData?.paymentTypes
                                    ?: emptyArray())
                            })


                            // All three helper lists are set before success is posted, so code
                            // that reacts to success finds them already filled.
                            WarehouseHelper.setWareHouses(ArrayList<WareHouse>().apply {
                                addAll(wareHouses?.toList()!!)
                            })

                            data.postValue(
                                stateData.success(
                                    StateData.Response(
                                        homeData
                                    )
                                )
                            )
                        } catch (ex: Exception) {
                            // Code -2 marks a local parsing failure, distinct from the -1 used
                            // when offline and from the server status codes passed by onErrorLoad.
                            data.postValue(
                                stateData.error(
                                    StateData.Response<HomeData>(
                                        "Error occurred",
                                        "Error occurred while trying to load data. Please try again",
                                        -2
                                    ).setThrowable(ex)
                                )
                            )
                            SabianUtilities.WriteLog("Could not serialize data ${ex.message}")
                            ex.printStackTrace()
                        }
                    }

                    override fun onErrorLoad(
                        title: String?,
                        errorResponse: String?,
                        statusCode: Int
                    ) {
                        // A null title or message from the handler falls back to fixed text; the
                        // server status code is passed through unchanged.
                        data.postValue(
                            stateData.error(
                                StateData.Response(
                                    title
                                        ?: "Error loading data",
                                    errorResponse
                                        ?: "We've encountered a problem loading the stock items",
                                    statusCode
                                )
                            )

                        )
                    }

                }).setParams(params).get()
        }

        override fun loadOffline() {
            data.postValue(
                stateData.error(
                    StateData.Response(
                        "No internet connection",
                        "Please connect to the internet and try again",
                        -1
                    )
                )
            )
        }

        private fun getOnlineParams(): HashMap<String, String> {
            val params = HashMap<String, String>()
            // With no current user, no UserID, CompanyID or RegionID is sent; RegionID
            // additionally needs a route from getRoute(false).
            currentUser?.let { user ->
                params["UserID"] = user.UserID.toString()
                params["CompanyID"] = user.companyID.toString()
                user.getRoute(false)?.let {
                    params["RegionID"] = it.ID.toString()
                }
            }
            // Latitude and Longitude are added only when the helper returns coordinates.
            NortatraLocationHelper.getCurrentCoordinates(context.applicationContext)?.let {
                params["Latitude"] = it["latitude"].toString()
                params["Longitude"] = it["longitude"].toString()
            }
            // Merged last, so caller values override the ones above: passing UserID as 7 sends 7
            // instead of the current user's id.
            params.putAll(onlineParams)

            return params
        }
    }
}
