/*
 * Fetches and posts messages over HTTP and reports each outcome through one live data stream. get
 * builds a Loader and post builds a Handler. Each one merges the current user's IDs with the
 * caller's params, checks connectivity, and then either sends a request or posts a no-internet
 * error. Both inner classes write to the same data and state, so observers see in-progress,
 * success or error states from whichever call reports last. Responses are parsed with Gson, and
 * parse failures become error states carrying STATUS_CODE_EXCEPTION.
 */
package com.nortatra.uwanjani.repositories

import android.content.Context
import com.google.gson.JsonSyntaxException
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.operations.UwanjaniWebClient
import com.nortatra.uwanjani.structures.MessageData
import com.nortatra.uwanjani.structures.SabianMessage
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import kotlinx.coroutines.launch

class MessagesRepository(context: Context) : SabianRepository(context) {
    /**
     * Every outcome from Loader and Handler is posted here, so a get and a post in flight at the
     * same time report through one stream.
     */
    val data = StateLiveData<MessageData>()
    protected var state = StateData<MessageData>()

    /**
     * Returns at once; the result arrives later through data.
     */
    fun get(params: HashMap<String, String>) {
        Loader(params).load(context)
    }

    fun post(message: SabianMessage, params: HashMap<String, String>) {
        Handler(params, message).load(context)
    }

    protected inner class Loader(params: HashMap<String, String>) : SabianRepository.IDataSource {
        private val params = HashMap<String, String>()

        init {
            // With no current user, the key is still sent, holding an empty string.
            this.params["UserID"] = currentUser?.UserID?.toString() ?: ""
            this.params["CompanyID"] = currentUser?.companyID?.toString() ?: ""
            // putAll runs after the defaults, so caller keys win: passing {"UserID":"7"} replaces
            // the current user's ID.
            this.params.putAll(params)
        }

        override fun load(context: Context) {
            SabianUtilities.WriteLog("MessagesRepo : Loading data")
            // Connectivity is checked once, when load is called.
            if (SabianUtilities.IsNetworkOn(context)) {
                loadOnline()
            } else {
                loadOffline()
            }
        }

        override fun loadOnline() {
            val handler = SabianOnlineHandler(context, "https://messaging-api.example/api/v1/messages",
                    object : SabianOnlineHandler.OnRequestListener {
                        override fun onBeforeLoad() {
                            data.postValue(state.loading())
                        }

                        override fun onSuccessLoad(response: String) {
                            try {
                                val messageData = SabianUtilities.GetStandardGson().fromJson(response, MessageData::class.java)
                                data.postValue(state.success(StateData.Response(messageData)))
                            } catch (e: JsonSyntaxException) {
                                val errorTitle = context.getString(R.string.status_error_internal_title)
                                val errorMessage = context.getString(R.string.status_error_internal_message)
                                data.postValue(state.error(StateData.Response<MessageData>(errorTitle, errorMessage, e).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))
                            }

                        }

                        override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                            // Failures reported by the handler keep its own title, body and status
                            // code.
                            data.postValue(state.error(StateData.Response(title, errorResponse, statusCode)))
                        }
                    })
                    .setParams(params)
            handler.get()
        }

        /**
         * No request is sent; observers get an error with STATUS_CODE_NO_RESPONSE.
         */
        override fun loadOffline() {
            val errorTitle = context.getString(R.string.status_error_no_internet_title)
            val errorMessage = context.getString(R.string.status_error_no_internet_message)
            data.postValue(state.error(StateData.Response(errorTitle, errorMessage, NortatraConfig.STATUS_CODE_NO_RESPONSE)))
        }
    }

    protected inner class Handler(mParams: HashMap<String, String>, val message: SabianMessage) : SabianRepository.IDataSource {
        val params = HashMap<String, String>()

        /**
         * Text, time, source, recipient and region are copied when the Handler is built, but
         * photos are read only later in loadOnline.
         */
        init {
            this.params["UserID"] = currentUser?.UserID?.toString() ?: ""
            this.params["CompanyID"] = currentUser?.companyID?.toString() ?: ""
            this.params["Message"] = message.message
            this.params["DeviceTime"] = message.dateCreated
            this.params["Source"] = message.source

            if(message.recipient != null) this.params["Recipient"] = message.recipient!!.UserID.toString()
            // RegionID is added only when the user has a route.
            currentUser?.getRoute(false)?.let { this.params["RegionID"] = it.RouteID.toString() }

            // Caller params are applied last and can override any key above, including Message.
            this.params.putAll(mParams)
        }

        override fun load(context: Context) {
            SabianUtilities.WriteLog("MessagesRepo : Loading data")
            if (SabianUtilities.IsNetworkOn(context)) {
                loadOnline()
            } else {
                loadOffline()
            }
        }

        override fun loadOnline() {
            // The creating state is posted before photo serialization starts, so observers see
            // progress at once.
            data.postValue(state.creating())
            // Photos are serialized off the calling thread; the request waits for it
            val serializeJob = defaultScope.launch(ioDispatcher){
                if (message.hasPhotos()) {
                    this@Handler.params["photos"] = SabianUtilities.GetStandardGson().toJson(message.photos)
                }
            }
            defaultScope.launch(defaultDispatcher){
                // The request must not read params before the IO job has added the photos key.
                // Without this join, setParams could run first and the message would be sent
                // without photos.
                serializeJob.join()
                val handler = SabianOnlineHandler(context, "https://messaging-api.example/api/v1/messages",
                        object : SabianOnlineHandler.OnRequestListener {
                            override fun onBeforeLoad() {}
                            override fun onSuccessLoad(response: String) {
                                try {
                                    // The trim removes leading and trailing characters at or below
                                    // space before parsing. This local message shadows the
                                    // Handler's message, so TeamLeaderID comes from the server's
                                    // reply.
                                    val message = SabianUtilities.GetStandardGson().fromJson(response.trim { it <= ' ' }, SabianMessage::class.java)
                                    // The notification is fire-and-forget, and created is posted
                                    // without waiting for it or checking its result.
                                    defaultScope.launch(ioDispatcher){
                                        UwanjaniWebClient()
                                            .addParam("teamId", message.TeamLeaderID)
                                            .addParam("activity", "Message")
                                            .sendRequest()
                                    }
                                    val messageData = MessageData()
                                    messageData.message = message
                                    data.postValue(state.created(StateData.Response(messageData)))
                                } catch (e: Exception) {
                                    val errorTitle = context.getString(R.string.status_error_internal_title)
                                    val errorMessage = context.getString(R.string.status_error_internal_message)
                                    data.postValue(state.error(StateData.Response<MessageData>(errorTitle, errorMessage, e).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))
                                }
                            }

                            override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                                data.postValue(state.error(StateData.Response(title, errorResponse, statusCode)))
                            }
                        })
                        .setParams(params)

                handler.post()
            }
        }

        /**
         * This is the same no-internet error as in Loader, and no creating state is posted first.
         */
        override fun loadOffline() {
            val errorTitle = context.getString(R.string.status_error_no_internet_title)
            val errorMessage = context.getString(R.string.status_error_no_internet_message)
            data.postValue(state.error(StateData.Response(errorTitle, errorMessage, NortatraConfig.STATUS_CODE_NO_RESPONSE)))
        }
    }

}
