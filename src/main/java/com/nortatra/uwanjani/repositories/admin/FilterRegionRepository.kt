/*
 * Loads the regions offered as an admin filter and reports the result through an observable state
 * holder. Each get call creates a Loader that combines the signed-in user's ids with the caller's
 * parameters. It then either sends a GET request or, without connectivity, posts a no-internet
 * error. The request's callbacks turn into loading, success or error states, all posted to the
 * same holder through one shared state object.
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
import com.nortatra.uwanjani.structures.SabianRegion
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler

open class FilterRegionRepository(context: Context) : SabianRepository(context) {
    val data = StateLiveData<Array<SabianRegion>>()
    /**
     * Every load of this repository passes its states through this one instance.
     */
    var state: StateData<Array<SabianRegion>> = StateData()

    /**
     * Each call gets its own Loader and parameter map. Nothing prevents overlapping calls, which
     * post to the same holder.
     */
    open fun get(params: HashMap<String, String>) {
        Loader(params).load(context)
    }

    protected inner class Loader(params: HashMap<String, String>) : IDataSource {
        private val params = HashMap<String, String>()
        /**
         * Only the connectivity check uses this context argument; the request is built with the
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
                "https://apps.example/uwanjani/api/v1/admin/filters?filter=regions",
                object : SabianOnlineHandler.OnRequestListener {
                    override fun onBeforeLoad() {
                        data.postValue(state.loading())
                    }

                    override fun onSuccessLoad(response: String) {
                        try {
                            // The body must be a JSON array: [{...}] yields one region, while a
                            // JSON object or malformed text raises JsonSyntaxException.
                            val regions = SabianUtilities.GetStandardGson()
                                .fromJson<Array<SabianRegion>>(response, Array<SabianRegion>::class.java)
                            data.postValue(state.success(StateData.Response(regions)))
                        } catch (e: JsonSyntaxException) {
                            // A parse failure becomes an internal error holding the exception,
                            // tagged STATUS_CODE_EXCEPTION, so observers still get a final state.
                            data.postValue(
                                state.error(
                                    StateData.Response<Array<SabianRegion>>(
                                        context.getString(R.string.status_error_internal_title),
                                        context.getString(R.string.status_error_internal_message),
                                        e
                                    ).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)
                                )
                            )
                        }
                    }

                    // The handler's title, message and status code are forwarded as they arrive.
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
         * No request is attempted here; the error uses STATUS_CODE_NO_RESPONSE so observers can
         * tell it apart from server errors.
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
         * The block relies on params being declared above it, because initialization runs top to
         * bottom. Bare params is the constructor argument and this.params the field. Caller
         * entries are copied last and override the defaults: user 5 in company 2 passing UserID=8
         * sends UserID=8 and CompanyID=2. Absent ids become empty strings.
         */
        init {
            this.params["UserID"] = currentUser?.UserID?.toString() ?: ""
            this.params["CompanyID"] = currentUser?.companyID?.toString() ?: ""
            this.params.putAll(params)
        }
    }
}
