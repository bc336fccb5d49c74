/*
 * Fetches a SabianHistory object from the admin endpoint and publishes loading, success or error
 * states through the observable data field. A call to get builds a Loader that merges the current
 * user's IDs with the caller's parameters and picks the online or offline path by network state.
 * Nothing is written locally, so the parsed object is posted straight from the success callback.
 */
package com.nortatra.uwanjani.repositories.admin

import android.content.Context
import com.google.gson.JsonSyntaxException
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.structures.SabianHistory
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler

open class AdminSingleRepository(
    context: Context
) : SabianRepository(context) {

    //Data state
    val data = StateLiveData<SabianHistory>()
    /**
     * One StateData instance is shared by every Loader of this repository and produces each value
     * posted to data.
     */
    protected var state: StateData<SabianHistory> = StateData()

    //Load data
    open fun get(params: HashMap<String, String>) {
        Loader(params).also { it.load(context) }
    }

    //Loader
    inner class Loader internal constructor(params: HashMap<String, String>) :
        IDataSource {

        //Values
        private var params: HashMap<String, String> = HashMap()

        //Init
        init {
            //Add params
            this.params["UserID"] = currentUser?.UserID?.toString() ?: ""
            // Both IDs default to an empty string without a current user; the later putAll lets
            // caller-supplied keys with the same names override them.
            this.params["CompanyID"] = currentUser?.companyID?.toString() ?: ""

            //Add specific parameters
            this.params.putAll(params)
        }

        //Check what to load
        override fun load(context: Context) {
            SabianUtilities.WriteLog("SabianHistoryRepo : Loading data")
            // Without network no request is made and the offline branch posts an error.
            if (SabianUtilities.IsNetworkOn(context)) {
                loadOnline()
            } else {
                loadOffline()
            }
        }

        override fun loadOnline() {
            val handler = SabianOnlineHandler(
                context,
                "https://app-host.example/api/v1/admin",
                object : SabianOnlineHandler.OnRequestListener {
                    override fun onBeforeLoad() {
                        // The handler calls this before the request, so observers can show
                        // progress.
                        data.postValue(state.loading())
                    }

                    override fun onSuccessLoad(response: String) {
                        try {
                            //Convert to pojo
                            val summary =
                                SabianUtilities.GetStandardGson().fromJson<SabianHistory>(
                                    response,
                                    SabianHistory::class.java
                                )

                            //Show data
                            data.postValue(state.success(StateData.Response(summary)))
                        }
                        catch(je: JsonSyntaxException) {
                            // Reached only when Gson cannot parse the response; the error keeps
                            // the exception and uses the internal-error status code.
                            val message: String = context.getString(R.string.status_error_internal_title)
                            val hint: String = context.getString(R.string.status_error_internal_message)

                            //Post error
                            data.postValue(state.error(StateData.Response<SabianHistory>(message, hint, je).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))
                        }

                    }

                    override fun onErrorLoad(
                        title: String,
                        errorResponse: String,
                        statusCode: Int
                    ) {
                        // Handler-reported failures keep the server's title, body and status code.
                        data.postValue(state.error(StateData.Response(title, errorResponse, statusCode)))
                    }
                }
            ).setParams(params)
            // The request starts only here, after setParams has attached the merged parameter map.
            handler.get()
        }

        /**
         * Posts the no-internet error with STATUS_CODE_NO_RESPONSE and makes no request.
         */
        override fun loadOffline() {
            val message: String = context.getString(R.string.status_error_no_internet_title)
            val hint: String = context.getString(R.string.status_error_no_internet_message)

            //Post error
            data.postValue(state.error(StateData.Response(message, hint, NortatraConfig.STATUS_CODE_NO_RESPONSE)))
        }

    }

}
