/*
 * Loads the auditor's home data and publishes its progress through data as loading, success or
 * error states. Each get call builds a fresh AuditorLoader, which checks the network. With a
 * connection it requests the endpoint using the user, location and caller parameters. Without one
 * it posts an offline error at once. A parsed response first updates AuditorHelper's factories,
 * warehouses and stock types, and only then posts success, so those lists are set when observers
 * see success.
 */
package com.nortatra.uwanjaniE.modules.auditors.repositories

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.helpers.NortatraLocationHelper
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.auditors.helpers.AuditorHelper
import com.nortatra.uwanjaniE.structures.Factory
import com.nortatra.uwanjaniE.structures.ProductReturnType
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.structures.json.HomeData
import com.nortatra.uwanjani.helpers.NortatraConfig

open class AuditorMainRepository(context: Context) : SabianRepository(context){
    val data = StateLiveData<HomeData>()
    protected var stateData : StateData<HomeData> = StateData()


    fun get(params: HashMap<String, String>, isRefresh: Boolean){
        AuditorLoader(params, isRefresh).load(this.context)
    }

    protected inner class AuditorLoader : SabianRepository.IDataSource{
        private lateinit var onlineParams : HashMap<String, String>
        private var isRefresh: Boolean = false;

        /**
         * The caller's params are copied after the flag, so a caller-supplied "isRefresh" key
         * replaces the "true" or "false" text.
         */
        constructor(params: HashMap<String, String>, isRefresh: Boolean = false) {
            this.onlineParams = HashMap()
            this.isRefresh = isRefresh

            onlineParams["isRefresh"] = isRefresh.toString()
            onlineParams.putAll(params)
        }

        override fun load(context: Context) {
            if (SabianUtilities.IsNetworkOn(context))
                loadOnline()
            else
                loadOffline()
        }

        override fun loadOnline() {
            val params = getOnlineParams()

            SabianOnlineHandler(this@AuditorMainRepository.context, "https://api.example/api/v1/enterprise/auditor", object : SabianOnlineHandler.OnRequestListener {
                override fun onBeforeLoad() {
                    data.postValue(stateData.loading())
                }

                override fun onSuccessLoad(response: String?) {
                    try {
                        val result = SabianUtilities.GetStandardGson().fromJson(response, HomeData::class.java)

                        // Factories and warehouses are optional. When either is missing, the
                        // matching AuditorHelper setter is simply not called.
                        val warehouses = result?.wareHouses
                        val factories = result?.factories

                        factories?.toList()?.let {
                            val list = arrayListOf<Factory>()
                            list.addAll(it)
                            AuditorHelper.setFactories(list)
                        }

                        warehouses?.toList()?.let {
                            val list = arrayListOf<WareHouse>()
                            list.addAll(it)
                            AuditorHelper.setWarehouses(list)
                        }

                        val returnTypes = arrayListOf<ProductReturnType>()
                        // Return types are required. A null result or a missing list throws here,
                        // and the catch block then posts an error instead of success.
                        returnTypes.addAll(result?.returnTypes!!)

                        AuditorHelper.setStockTypes(returnTypes)

                        SabianUtilities.WriteLog("Total stock types ${returnTypes.size}")

                        data.postValue(stateData.success(StateData.Response(result)))


                    } catch (e : Exception){
                        // Any parsing or caching failure posts STATUS_CODE_EXCEPTION with a
                        // generic message. The exception is attached through setThrowable.
                        data.postValue(stateData.error(StateData.Response<HomeData>("Error occurred", "Error occurred while trying to load data. Please try again", NortatraConfig.STATUS_CODE_EXCEPTION).setThrowable(e)))
                        SabianUtilities.WriteLog("Could not serialize data ${e.message}")
                        e.printStackTrace()
                    }
                }

                override fun onErrorLoad(title: String?, errorResponse: String?, statusCode: Int) {
                    // A missing title or body falls back to default text, while the status code is
                    // passed through unchanged.
                    val mTitle = title ?: "Error loading data"

                    data.postValue(stateData.error(StateData.Response(mTitle, errorResponse ?: "We've encountered a problem loading the stock items", statusCode)))
                }

            }).setParams(params).get()
        }

        override fun loadOffline() {
            // No request is made here, so observers get this error without a preceding loading
            // state.
            data.postValue(stateData.error(StateData.Response("No internet connection", "Please connect to the internet and try again", NortatraConfig.STATUS_CODE_NO_RESPONSE)))
        }

        /**
         * Builds the parameters in layers, with later layers overriding earlier keys: user IDs
         * first, then location, then the loader's own params. For example, a caller passing
         * "UserID" to get replaces the current user's ID.
         */
        private fun getOnlineParams() : HashMap<String, String>{
            val params = HashMap<String, String>()

            // Add the user params
            val user = currentUser

            if(user != null){
                params["UserID"] = user.UserID.toString()
                params["CompanyID"] = user.companyID.toString()

                val route = user.getRoute(false)

                // RegionID is sent only when the user has a route. Without a user, none of the
                // three user keys are sent.
                if(route != null){
                    params["RegionID"] = route.ID.toString()
                }
            }

            // Add the location
            val locationItem = NortatraLocationHelper.getCurrentCoordinates(this@AuditorMainRepository.context.applicationContext)

            if(locationItem != null){
                // If the coordinate map lacks a key, toString on the null value sends the text
                // "null".
                params["Latitude"] = locationItem["latitude"].toString()
                params["Longitude"] = locationItem["longitude"].toString()
            }


            params.putAll(onlineParams)
            return params
        }
    }
}
