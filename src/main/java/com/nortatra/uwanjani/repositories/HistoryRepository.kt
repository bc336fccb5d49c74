/*
 * Fetches a History report and publishes each stage of the request through one observable holder,
 * data. A caller calls get, which builds a Loader. The Loader merges the user and company ids with
 * the caller's params, then picks the online or offline path by network status. The online path
 * posts a loading state, then either success with the parsed History or an error with a title,
 * message and status code. The offline path posts only a no-internet error.
 */
package com.nortatra.uwanjani.repositories

import android.content.Context
import com.google.gson.JsonSyntaxException
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.history.structures.History
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler

class HistoryRepository(context: Context) : SabianRepository(context) {

    /**
     * Observers watch this holder; every outcome of every Loader is posted here.
     */
    val data = StateLiveData<History>()

    /**
     * This single StateData is shared by all loads and wraps each value posted to data.
     */
    protected var state = StateData<History>()

    fun get(params: HashMap<String, String>) {
        // Each call builds a fresh Loader, so params from one request never carry into the next.
        Loader(params).load(context)
    }

    protected open inner class Loader(params: HashMap<String, String>) : SabianRepository.IDataSource {

        private var params = HashMap<String, String>()

        init {
            // User and company ids first, so caller params can override them
            this.params["UserID"] = currentUser?.UserID?.toString() ?: ""
            // With no current user, both ids are sent as empty strings rather than left out.
            this.params["CompanyID"] = currentUser?.companyID?.toString() ?: ""

            this.params.putAll(params)
        }

        override fun load(context: Context) {
            SabianUtilities.WriteLog("HistoryRepo : Loading data")
            if (SabianUtilities.IsNetworkOn(context)) loadOnline() else loadOffline()
        }

        override fun loadOnline() {
            SabianOnlineHandler(context, "https://service.example/api/v1/report", object : SabianOnlineHandler.OnRequestListener{
                override fun onBeforeLoad() {
                    data.postValue(state.loading())
                }

                override fun onSuccessLoad(response: String) {
                    try {
                        val gson = SabianUtilities.GetStandardGson()
                        val history = gson.fromJson(response, History::class.java)
                        data.postValue(state.success(StateData.Response(history)))
                    } catch (e: JsonSyntaxException) {
                        data.postValue(
                            state.error(
                                StateData.Response<History>(
                                    context.getString(R.string.status_error_internal_title),
                                    context.getString(R.string.status_error_internal_message),
                                    e
                                ).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)
                            )
                        )
                    }
                }

                // The handler's own title, message and status code are passed through unchanged.
                override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                    data.postValue(
                        state.error(
                            StateData.Response(
                                title,
                                errorResponse,
                                statusCode
                            )
                        )
                    )
                }
            }).setParams(params).get()
        }

        override fun loadOffline() {
            // No request is made, and observers get no loading state before this error.
            data.postValue(state.error(StateData.Response(
                context.getString(R.string.status_error_no_internet_title),
                context.getString(R.string.status_error_no_internet_message),
                NortatraConfig.STATUS_CODE_NO_RESPONSE
            )))
        }
    }
}
