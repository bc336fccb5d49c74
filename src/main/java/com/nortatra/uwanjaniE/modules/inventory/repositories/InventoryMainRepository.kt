/*
 * Loads the inventory home data and both publishes it through data and copies its catalog,
 * categories, conditions and stock statuses into InventoryHelper. get creates a CatalogLoader,
 * which checks connectivity and then either posts an offline error or sends a request. That
 * request carries parameters built from the current user, device location and refresh flag. Its
 * callbacks post loading, success or error states. InventoryHelper is updated only on the success
 * path, before success is posted, so observers reacting to success find the helper lists already
 * replaced.
 */
package com.nortatra.uwanjaniE.modules.inventory.repositories

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.helpers.NortatraLocationHelper
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.inventory.helpers.InventoryHelper
import com.nortatra.uwanjaniE.modules.inventory.structures.HomeOnlineData

open class InventoryMainRepository(context: Context) : SabianRepository(context) {

    /**
     * Public and shared by all loaders of this repository; each get call reports into the same
     * stream, and one state builder makes every posted value.
     */
    val data = StateLiveData<HomeOnlineData>()
    val state = StateData<HomeOnlineData>()

    fun get(params: HashMap<String, String>, isRefresh: Boolean){
        CatalogLoader(params, isRefresh).load(context)
    }

    protected open inner class CatalogLoader(
        private val params: HashMap<String, String>,
        private val isRefresh: Boolean) : IDataSource{
        override fun load(context: Context) {
            if (SabianUtilities.IsNetworkOn(context))
                loadOnline()
            else
                loadOffline()
        }

        /**
         * Order matters: user IDs go in first, then coordinates, then isRefresh as "true" or
         * "false", and the caller's map last. Any caller key therefore overrides the values set
         * before it.
         */
        private fun getParams(): HashMap<String, String>{
            val serverParams = HashMap<String, String>()
            serverParams["UserID"] = currentUser?.UserID?.toString() ?: ""
            serverParams["CompanyID"] = currentUser?.companyID?.toString() ?: ""
            // When no coordinates come back, Longitude and Latitude are left out of the request
            // entirely rather than sent empty.
            val coordinates = NortatraLocationHelper.getCurrentCoordinates(context.applicationContext)
            coordinates?.let{
                serverParams["Longitude"] = it["longitude"].toString()
                serverParams["Latitude"] = it["latitude"].toString()
            }
            serverParams["isRefresh"] = isRefresh.toString()
            serverParams.putAll(params)
            return serverParams
        }

        override fun loadOnline() {
            val params = getParams()
            SabianOnlineHandler(
                context,
                "https://apps.example/app/api/v1/enterprise/inventory",
                object: SabianOnlineHandler.OnRequestListener {
                    override fun onBeforeLoad() {
                        data.postValue(state.loading())
                    }

                    // Gson parses before InventoryHelper is touched, so a response that throws
                    // during parsing leaves the helper lists as they were and posts error code -2.
                    override fun onSuccessLoad(response: String?) {
                        try{
                            val gson = SabianUtilities.GetStandardGson()
                            val obj = gson.fromJson(response, HomeOnlineData::class.java)
                            InventoryHelper.init(context)
                            // Each list is reset to empty before its optional copy, so a response
                            // missing a field clears the old values instead of keeping stale ones.
                            // For example, a reply with no categories leaves categories empty.
                            InventoryHelper.catalog = ArrayList()
                            obj.inventory?.run {
                                // Wrapped in a new ArrayList so InventoryHelper holds its own
                                // list, not the collection inside the parsed object.
                                InventoryHelper.catalog = ArrayList(this.toList())
                                SabianUtilities.WriteLog("Ang The inventory has been set ${this.size}")
                            } ?: kotlin.run {
                                SabianUtilities.WriteLog("Ang No inventory has been set")
                            }

                            InventoryHelper.categories = ArrayList()
                            obj.categories?.run {
                                InventoryHelper.categories = ArrayList(this.toList())
                                SabianUtilities.WriteLog("Ang The inventory categories have been set ${this.size}")
                            } ?: kotlin.run {
                                SabianUtilities.WriteLog("Ang No inventory categories have been set")
                            }

                            InventoryHelper.conditions = ArrayList()
                            obj.conditions?.run {
                                InventoryHelper.conditions = ArrayList(this.toList())
                                SabianUtilities.WriteLog("Ang The inventory conditions have been set ${this.size}")
                            } ?: kotlin.run {
                                SabianUtilities.WriteLog("Ang No inventory conditions have been set")
                            }

                            InventoryHelper.statuses = ArrayList()
                            obj.stockStatuses?.run {
                                InventoryHelper.statuses = ArrayList(this.toList())
                                SabianUtilities.WriteLog("Ang The inventory statuses have been set ${this.size}")
                            } ?: kotlin.run {
                                SabianUtilities.WriteLog("Ang No inventory statuses have been set")
                            }


                            data.postValue(state.success(StateData.Response(obj)))
                        }
                        catch (ex: Exception){
                            // Logs the raw response alongside the message, so a malformed reply
                            // can be inspected after a -2 error.
                            SabianUtilities.WriteLog("The error exception is ${ex.message}")
                            SabianUtilities.WriteLog("The server response is ${response}")
                            ex.printStackTrace()
                            data.postValue(state.error(
                                StateData.Response<HomeOnlineData>(
                                    "Error loading data",
                                    "We've encountered a problem loading the stock items",
                                    -2
                                ).setThrowable(ex)))
                        }
                    }

                    // Server errors keep their own status code; only null texts are replaced with
                    // defaults.
                    override fun onErrorLoad(title: String?, errorResponse: String?, statusCode: Int) {
                        data.postValue(state.error(
                            StateData.Response(
                                title ?: "Error loading data",
                                errorResponse ?: "We've encountered a problem loading the stock items",
                                statusCode
                            )
                        ))
                    }

                })
                .setParams(params)
                .get()
        }

        /**
         * Posts code -1 with no request made, so observers can tell a missing connection apart
         * from -2 parse errors and server codes.
         */
        override fun loadOffline() {
            data.postValue(state.error(StateData.Response(
                "No internet connection",
                "Please connect to the internet and try again",
                -1
            )))
        }

    }

}
