/*
 * Retrieves the user list for an admin filter and exposes the outcome as observable states. get
 * creates a Loader that adds the current user's ids to the caller's parameters, then branches on
 * connectivity. With a network, a GET request runs and its callbacks post loading, success or
 * error states. Without one, a no-internet error is posted immediately. Every state goes through
 * the same data holder and one reused state object.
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
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler

open class FilterUsersRepository(context: Context) : SabianRepository(context) {
    /**
     * Holds the latest outcome for observers: loading while a request is in flight, then the
     * parsed users or an error.
     */
    val data = StateLiveData<Array<SabianUser>>()
    protected var state: StateData<Array<SabianUser>> = StateData()

    /**
     * Building a new Loader per call keeps each call's parameters separate; repeated calls each
     * send their own request.
     */
    open fun get(params: HashMap<String, String>) {
        Loader(params).load(context)
    }

    protected inner class Loader(params: HashMap<String, String>) : IDataSource {
        private val params = HashMap<String, String>()
        /**
         * The context passed in decides only online versus offline; loadOnline uses the
         * repository's context.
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
                "https://apps.example/uwanjani/api/v1/admin/filters?filter=users",
                object : SabianOnlineHandler.OnRequestListener {
                    override fun onBeforeLoad() {
                        data.postValue(state.loading())
                    }

                    override fun onSuccessLoad(response: String) {
                        try {
                            // The response is parsed as a JSON array of users, so
                            // [{...},{...},{...}] gives three entries. Anything else raises
                            // JsonSyntaxException.
                            val users = SabianUtilities.GetStandardGson().fromJson<Array<SabianUser>>(
                                response,
                                Array<SabianUser>::class.java
                            )
                            data.postValue(state.success(StateData.Response(users)))
                        } catch (e: JsonSyntaxException) {
                            // An unparseable body is turned into an internal error that keeps the
                            // exception and the status STATUS_CODE_EXCEPTION instead of escaping
                            // the callback.
                            data.postValue(
                                state.error(
                                    StateData.Response<Array<SabianUser>>(
                                        context.getString(R.string.status_error_internal_title),
                                        context.getString(R.string.status_error_internal_message),
                                        e
                                    ).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)
                                )
                            )
                        }
                    }

                    // Failures reported by the handler pass through with the handler's title,
                    // message and status code.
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

        /**
         * Without connectivity the server is never contacted, and observers receive a no-internet
         * error with STATUS_CODE_NO_RESPONSE.
         */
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
         * Keep this after the params declaration, since initializers and init blocks execute in
         * source order. The unqualified params is the constructor argument. Caller values are
         * applied last and replace defaults: user 4 of company 6 passing CompanyID=1 sends
         * UserID=4 and CompanyID=1. A missing user or id yields an empty string.
         */
        init {
            this.params["UserID"] = currentUser?.UserID?.toString() ?: ""
            this.params["CompanyID"] = currentUser?.companyID?.toString() ?: ""
            this.params.putAll(params)
        }
    }
}
