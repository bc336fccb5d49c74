/*
 * Collects string params through chained addParam calls, then sendRequest posts them to
 * ACTIVITY_URL through a new SabianOnlineHandler and maps its start, error and success callbacks
 * onto the optional WebClientListener. The callbacks read the listener when they fire, so with
 * none set the request still goes out and its outcome is dropped.
 */
package com.nortatra.uwanjani.operations

import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler

/**
 * Tells the server of a field activity (teamId, activity, ...): posts the params and hands the
 * answer to its WebClientListener.
 */
class UwanjaniWebClient {

    private val params = HashMap<String, String>()
    private var listener: WebClientListener? = null

    fun addParam(key: String, value: Any?): UwanjaniWebClient {
        // A null value is sent as an empty string, and a repeated key keeps only the last value.
        params[key] = value?.toString() ?: ""
        return this
    }

    fun setWebClientListener(listener: WebClientListener?): UwanjaniWebClient {
        this.listener = listener
        return this
    }

    fun sendRequest() {
        SabianOnlineHandler(NortatraApplication.getInstance(), ACTIVITY_URL, object : SabianOnlineHandler.OnRequestListener {
            override fun onBeforeLoad() {
                listener?.onStart()
            }

            override fun onErrorLoad(errorTitle: String?, errorMessage: String?, statusCode: Int) {
                // The message prefers errorMessage, then errorTitle, then an empty string; the
                // status code is not passed on.
                listener?.onError(errorMessage ?: errorTitle ?: "")
            }

            override fun onSuccessLoad(response: String?) {
                listener?.onSuccess(response ?: "")
            }
        }).setParams(params).post()
    }

    interface WebClientListener {
        fun onStart()
        fun onSuccess(response: String)
        fun onError(message: String)
        /**
         * onProgress has an empty default, and sendRequest never calls it.
         */
        fun onProgress(progress: Int) {}
    }

    companion object {
        const val ACTIVITY_URL = NortatraConfig.MAIN_URL + "/activity"
    }
}
