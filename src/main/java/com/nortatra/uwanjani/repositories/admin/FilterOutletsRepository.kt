/*
 * Fetches the outlet list used as an admin filter and publishes the outcome through an observable
 * holder. A call to get builds a Loader, which merges the current user's identifiers with the
 * caller's parameters and then checks connectivity. Online, a GET request is sent and the
 * handler's callbacks become loading, success or error states. Offline, a no-internet error is
 * posted at once.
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
import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler

open class FilterOutletsRepository(context: Context) : SabianRepository(context) {
    /**
     * Observers read every outcome of a load from here: a loading state when online, then a
     * success or error state.
     */
    val data = StateLiveData<Array<SabianOutlet>>()
    protected var state: StateData<Array<SabianOutlet>> = StateData()

    /**
     * A fresh Loader is built on each call, so parameters from one call never carry into the next.
     * Calls are not merged, so two calls start two separate loads.
     */
    open fun get(params: HashMap<String, String>) {
        Loader(params).load(context)
    }

    protected inner class Loader(params: HashMap<String, String>) : IDataSource {
        private val params = HashMap<String, String>()
        /**
         * The context argument only drives the connectivity check; the request itself uses the
         * repository's own context.
         */
        override fun load(context: Context) {
            SabianUtilities.WriteLog("SabianHistoryRepo : Loading data")
            if (SabianUtilities.IsNetworkOn(context)) {
                loadOnline()
            } else {
                loadOffline()
            }
        }

        override fun loadOnline() {
            val onlineHandler = SabianOnlineHandler(
                context,
                "https://apps.example/uwanjani/api/v1/admin/filters?filter=outlets",
                object : SabianOnlineHandler.OnRequestListener {
                    override fun onBeforeLoad() {
                        data.postValue(state.loading())
                    }

                    override fun onSuccessLoad(response: String) {
                        try {
                            // Gson expects a JSON array here. A body such as [{...},{...}] becomes
                            // an array of two outlets, and a body of any other shape throws
                            // JsonSyntaxException.
                            val outlets = SabianUtilities.GetStandardGson().fromJson<Array<SabianOutlet>>(
                                response,
                                Array<SabianOutlet>::class.java
                            )
                            data.postValue(state.success(StateData.Response(outlets)))
                        } catch (e: JsonSyntaxException) {
                            // A body that cannot be parsed is reported as an internal error. The
                            // error carries the exception and the status STATUS_CODE_EXCEPTION,
                            // and the callback does not throw.
                            data.postValue(
                                state.error(
                                    StateData.Response<Array<SabianOutlet>>(
                                        context.getString(R.string.status_error_internal_title),
                                        context.getString(R.string.status_error_internal_message),
                                        e
                                    ).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)
                                )
                            )
                        }
                    }

                    // Failures reported by the handler keep its own title, message and status code
                    // unchanged.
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
                }).setParams(params)
            onlineHandler.get()
        }

        override fun loadOffline() {
            data.postValue(
                state.error(
                    StateData.Response(
                        context.getString(R.string.status_error_no_internet_title),
                        context.getString(R.string.status_error_no_internet_message),
                        NortatraConfig.STATUS_CODE_NO_RESPONSE
                    )
                )
            )
        }

        /**
         * This block must stay below the params property, since initializers and init blocks run
         * in source order. Here this.params is the field and bare params is the constructor
         * argument. The caller's map is added last, so its keys win: user 7 of company 3 passing
         * CompanyID=9 and q=x sends UserID=7, CompanyID=9 and q=x. A missing user or id becomes an
         * empty string.
         */
        init {
            this.params["UserID"] = currentUser?.UserID?.toString() ?: ""
            this.params["CompanyID"] = currentUser?.companyID?.toString() ?: ""
            this.params.putAll(params)
        }
    }
}
