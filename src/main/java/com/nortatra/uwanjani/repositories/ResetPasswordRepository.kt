/*
 * Sends a password-reset request and reports its progress and outcome as states on the observable
 * `data` stream. Each `post` call builds a new `Loader`, which checks the network and then either
 * sends the request or emits a no-internet error. Callbacks from the online handler become
 * loading, success or error states, all built from the shared `state` object. Optional response
 * actions are registered on the handler before the request is sent, and they are attached to
 * server error states.
 */
package com.nortatra.uwanjani.repositories

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.utilities.network.IResponseAction
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler

class ResetPasswordRepository(context: Context) : SabianRepository(context) {
    /**
     * Will contain observable data
     */
    val data :StateLiveData<String> = StateLiveData()
    /**
     * Every `Loader` builds its loading, success and error values from this one `StateData` before
     * emitting them on `data`.
     */
    protected var state : StateData<String> = StateData<String>()

    /**
     * A fresh `Loader` is made per call, so each request gets its own handler and payload while
     * still sharing `data` and `state`.
     */
    fun post(params: HashMap<String, String>, actions: HashMap<String,IResponseAction>? = null) {
        Loader(params, actions).load(context)
    }

    protected inner class Loader(
            private val params : HashMap<String, String>,
            private val onlineActions: HashMap<String,IResponseAction>? = null
    ) : IDataSource {
        /**
         * This is assigned only after a successful decode, so reading it earlier throws.
         */
        lateinit var payload :String
        private var error: Throwable? = null
        var onlineRepo : SabianOnlineHandler? = null

        override fun loadOnline() {
            onlineRepo = SabianOnlineHandler(context,
                    "https://backend.example/uwanjani/api/v1/reset",
                    object : SabianOnlineHandler.OnRequestListener{
                        // Loading is emitted before the request goes out, so observers can show
                        // progress before any result arrives.
                        override fun onBeforeLoad() {
                            data.postValue(state.loading())
                        }

                        override fun onSuccessLoad(response: String) {
                            try {
                                // The body is decoded as a JSON string with the standard Gson
                                // instance. Any exception from decoding becomes an internal error
                                // state with `STATUS_CODE_EXCEPTION` and the exception attached.
                                payload = SabianUtilities.GetStandardGson()
                                        .fromJson(response, String::class.java)

                                data.postValue(state.success(StateData.Response(payload)))
                            } catch (e : Exception){
                                data.postValue(state.error(
                                        StateData.Response<String>(context.getString(R.string.status_error_internal_title),
                                                context.getString(R.string.status_error_internal_message), e)
                                                .setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)
                                ))
                            }
                        }

                        override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                            // Server failures keep the handler's title, message and status code,
                            // plus whatever response actions the handler reports as loaded.
                            data.postValue(state.error(StateData.Response<String>(title, errorResponse, statusCode).setActions(onlineRepo?.loadedResponseActions)))
                        }

                    }).setParams(params)

            // Actions are registered before `post()`, so the handler already holds them when the
            // response arrives.
            if (onlineActions != null) onlineRepo?.registerResponseActions(onlineActions!!)

            onlineRepo?.post()
        }

        override fun loadOffline() {
            // No request is made here: observers get a no-internet error with
            // `STATUS_CODE_NO_RESPONSE`.
            data.postValue(state.error(
                    StateData.Response(context.getString(R.string.status_error_no_internet_title),
                            context.getString(R.string.status_error_no_internet_message), NortatraConfig.STATUS_CODE_NO_RESPONSE
                    ))
            )
        }

        override fun load(context: Context){
            if(SabianUtilities.IsNetworkOn(context))
                loadOnline()
            else
                loadOffline()
        }
    }

}
