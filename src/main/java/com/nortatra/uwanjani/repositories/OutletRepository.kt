/*
 * Saves a new or edited outlet, sending it to the server when the network is on and otherwise
 * storing it locally for later sync, and reports progress to observers through one state live
 * data. post builds a Handler and update builds an Updater, and each calls load, which picks the
 * online or offline path. Every path runs its work in an IO coroutine and starts a second
 * coroutine that joins that job before posting the result, so a result is posted only after the
 * work has finished. On online success, configureOnlineOutlet also writes the server's outlet to
 * the local store and the outlet cache.
 */
package com.nortatra.uwanjani.repositories

import android.content.Context
import com.dorbevan.utilities.SabianUtilities.GetStandardGson
import com.dorbevan.utilities.SabianUtilities.IsNetworkOn
import com.dorbevan.utilities.SabianUtilities.IsStringEmpty
import com.dorbevan.utilities.SabianUtilities.WriteLog
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.helpers.NortatraSystem.getCurrentDateString
import com.nortatra.uwanjani.helpers.UwanjaniHelper
import com.nortatra.uwanjani.helpers.UwanjaniMediaHelper
import com.nortatra.uwanjani.helpers.offline.UwanjaniOfflineHelper
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.operations.UwanjaniWebClient
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjani.utilities.network.IResponseAction
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import kotlinx.coroutines.launch

/**
 * Repository for outlet submissions; every Handler and Updater it creates writes to the same data
 * and state, so overlapping calls interleave their states on one stream.
 */
open class OutletRepository(context: Context) : SabianRepository(context) {
     /**
      * Observers first see creating or updating, then one of created, updated or error for each
      * request.
      */
     val data: StateLiveData<SabianOutlet> = StateLiveData<SabianOutlet>()
    /**
     * Builds each state value that is posted to data.
     */
    protected var state: StateData<SabianOutlet> = StateData()

    /**
     * One instance serves a single request; outlet is changed in place as the request runs, so the
     * caller's object sees the encoded image, IDs and user it is given.
     */
    protected open inner class Handler(
        protected var outlet: SabianOutlet,
        mParams: Map<String, String>,
        protected var onlineActions: HashMap<String, IResponseAction>? = null
    ) : IDataSource {
        // Filled in init and later given outlet_data; sent as the request parameters.
        protected var params: HashMap<String, String> = HashMap()
        protected lateinit var loader: SabianOnlineHandler

        // User IDs go in first and the caller's map after, so a caller key such as UserID
        // overrides the user value. With no current user, only mParams is used.
        init {
            currentUser?.let {
                params["UserID"] = it.UserID.toString()
                params["CompanyID"] = it.companyID.toString()
            }
            params.putAll(mParams)
        }

        // Only the network state at call time decides the path; the path is not re-checked or
        // retried later.
        override fun load(context: Context) {
            if (IsNetworkOn(context)) loadOnline() else loadOffline()
        }

        override fun loadOnline() {

            // Posted before encoding starts, so observers can show progress at once.
            data.postValue(state.creating())
            // Replaces image with the encoded photo before serializing, so outlet_data carries the
            // photo in the JSON.
            val encodingJob = defaultScope.launch(ioDispatcher) {
                outlet.image = outlet.getEncodedPhoto()
                params.put("outlet_data", GetStandardGson().toJson(outlet))
            }

            // The join guarantees outlet_data is in params before setParams copies them and the
            // request is posted.
            defaultScope.launch(defaultDispatcher) {
                encodingJob.join()
                // The lateinit loader is assigned here, before post, so the listener's use of
                // loader in onErrorLoad always finds it set.
                loader = SabianOnlineHandler(
                    context,
                    "https://service.example/uwanjani/api/v1/outlets",
                    object : SabianOnlineHandler.OnRequestListener {
                        override fun onBeforeLoad() {

                        }

                        // Parsing and local storage run on IO; the two captured vars are read only
                        // after the join, which is what makes their values visible and complete.
                        override fun onSuccessLoad(response: String) {

                            // This try only covers starting the coroutines; failures inside the
                            // mapping job are caught there and carried out through mappingError.
                            try {
                                var onlineOutlet: SabianOutlet? = null
                                var mappingError: Exception? = null
                                val mappingJob = defaultScope.launch(ioDispatcher) {
                                    try {
                                        val outlet = GetStandardGson().fromJson(response, SabianOutlet::class.java)
                                        onlineOutlet = configureOnlineOutlet(outlet)
                                    } catch (e: Exception) {
                                        mappingError = e
                                    }
                                }

                                defaultScope.launch(defaultDispatcher) {
                                    mappingJob.join()
                                    // A null outlet means mapping failed; the error path uses the
                                    // caught exception, or a generic one with code -2 when none
                                    // was recorded.
                                    onlineOutlet?.let {
                                        data.postValue(state.created(StateData.Response(it)))
                                    } ?: postSubmitError(mappingError ?: SabianException("Error Something went wrong", -2), response)
                                }


                            } catch (e: Exception) {
                                postSubmitError(e, response)
                            }

                        }

                        override fun onErrorLoad(
                            title: String,
                            errorResponse: String,
                            statusCode: Int
                        ) {
                            // Carries the server's title, body and status code, plus whatever
                            // response actions the loader found in the reply.
                            val condition = StateData.Response<SabianOutlet>(title, errorResponse, statusCode)
                            condition.setActions(loader.loadedResponseActions)
                            data.postValue(state.error(condition))
                        }

                    }).setParams(params)

                // Caller actions are registered before post so they can apply to this request's
                // reply.
                onlineActions?.let { loader.registerResponseActions(it) }

                loader.post()
            }
        }

        // Same as the online path from the caller's view, except that the outlet is given a local
        // ID and queued for later sync instead of being sent.
        override fun loadOffline() {
            data.postValue(state.creating())
            var ex: Throwable? = null
            val saveJob = defaultScope.launch(ioDispatcher) {
                try {
                    // Each helper is set up again on every call, so this path does not depend on
                    // any setup done before.
                    NortatraSystem.init(context)
                    UwanjaniOfflineHelper.init(context)
                    UwanjaniHelper.init(context)
                    // A photo that cannot be stored is only logged; the outlet is still saved with
                    // its current image value.
                    try {
                        if (!IsStringEmpty(outlet.getEncodedPhoto())) {
                            outlet.image =
                                UwanjaniMediaHelper.storeMedia(context, outlet.getEncodedPhoto()) .toString()
                        }
                    } catch (e: Exception) {
                        WriteLog("Could not obtain outlet photo")
                    }
                    // The outlet gets a local ID here, since no server ID exists yet.
                    val ID = UwanjaniHelper.getNextLocalOutletID()
                    outlet.user = currentUser
                    outlet.OutletID = (ID)
                    if (outlet.imageUri != null) {
                        outlet.localPhotoUri = outlet.imageUri?.toString()
                    }
                    outlet.create(false, false)
                    // Queues a NewOutlet action for later sync, passing the outlet for both
                    // arguments, then adds it to the cache.
                    UwanjaniOfflineHelper.addOfflineAction("NewOutlet", outlet, outlet);
                    UwanjaniHelper.addOutletToCache(context, outlet)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ex = e
                }
            }

            defaultScope.launch(defaultDispatcher) {
                saveJob.join()
                // ex is written inside the IO job and read only after the join; any failure in the
                // save steps gives an error state whose message includes the exception text.
                ex?.let {
                    data.postValue(state.error(StateData.Response("Error","Could not store outlet. Please try again ${ex?.message}", NortatraConfig.STATUS_CODE_EXCEPTION)))
                } ?: kotlin.run {
                    data.postValue(state.created(StateData.Response(outlet)))
                }
            }


        }

         // Sets CompanyID from the current user, or -1 with no user. Sends a team request with the
         // outlet's TeamLeaderID whose reply is only logged and does not affect the result. A
         // failed local insert is logged and swallowed, so the cache is still updated and the
         // outlet is returned.
         protected open suspend fun configureOnlineOutlet(returnedOutlet: SabianOutlet):SabianOutlet{
            returnedOutlet.CompanyID = currentUser?.companyID ?: -1L
             WriteLog("Mapped outlet Team leader id is " + returnedOutlet.TeamLeaderID)

            val startClientServicer = UwanjaniWebClient()
                .addParam("teamId", returnedOutlet.TeamLeaderID)
                .addParam("activity", "Outlet")
                .setWebClientListener(object :UwanjaniWebClient.WebClientListener{
                    override fun onSuccess(response: String) {
                        WriteLog("Success client servicer bro $response")
                    }

                    override fun onError(message: String) {
                        WriteLog("Error client servicer bro $message")
                    }

                    override fun onStart() {
                        WriteLog("Starting client servicer bro")
                    }
                })

            startClientServicer.sendRequest()
            try {
                NortatraSystem.init(context)
                returnedOutlet.insert()
                WriteLog("Stored outlet offline")
            } catch (e: Exception) {
                WriteLog("Could not create outlet locally ${e.message}");
                e.printStackTrace()
            }
            UwanjaniHelper.addOutletToCache(context, returnedOutlet)
            return returnedOutlet
        }
    }

    //Update outlet
    protected open inner class Updater(
        outlet: SabianOutlet,
        mParams: Map<String, String>,
        actions: HashMap<String, IResponseAction>? = null
    ) : Handler(outlet, mParams, actions) {

        /**
         * Marks the outlet edited and stamps the modified date before choosing a path, so both the
         * online and offline saves carry these values.
         */
        override fun load(context: Context) {
                    outlet.isEdited = true
                    outlet.lastModifiedDate = getCurrentDateString()
                super.load(context)
            }

        /**
         * Unlike the create path, image is replaced only when an encoded photo exists, and the
         * current user is set on the outlet before it is serialized.
         */
        override fun loadOnline() {
            data.postValue(state.updating())
            val migrationJob = defaultScope.launch(ioDispatcher) {
                outlet.user = currentUser
                if (!IsStringEmpty(outlet.getEncodedPhoto()))  outlet.image= (outlet.getEncodedPhoto())
                params.put("outlet_data", GetStandardGson().toJson(outlet))
            }
                defaultScope.launch(defaultDispatcher) {
                    migrationJob.join()

                    loader = SabianOnlineHandler(
                        context,
                        "https://service.example/uwanjani/api/v1/outlets?action=update",
                        object : SabianOnlineHandler.OnRequestListener {
                            override fun onBeforeLoad() {
                            }

                            override fun onSuccessLoad(response: String) {
                                try {
                                    var returnedOutlet: SabianOutlet? = null
                                    var migrationError: Exception? = null
                                    // From the server reply only the image is kept. It is copied
                                    // onto the local outlet, and that local outlet, not the parsed
                                    // one, is stored and posted. A reply that parses to null fails
                                    // at the !! and is reported as an error.
                                    val migrationJob = defaultScope.launch(ioDispatcher) {
                                        try {
                                            returnedOutlet = GetStandardGson().fromJson(response, SabianOutlet::class.java)
                                            outlet.image = returnedOutlet!!.image
                                            outlet.isRequiresImageDelete = false
                                            returnedOutlet = configureOnlineOutlet(outlet)
                                        } catch (e: Exception) {
                                            returnedOutlet = null
                                            migrationError = e
                                        }
                                    }

                                    defaultScope.launch(defaultDispatcher) {
                                        migrationJob.join()

                                        returnedOutlet?.let {
                                            data.postValue(state.updated(StateData.Response(it)))
                                        } ?: postSubmitError(migrationError ?: SabianException("Error Something went wrong", -2), response)
                                    }

                                } catch (e: Exception) {
                                    postSubmitError(e, response)
                                }
                            }

                            override fun onErrorLoad(
                                title: String,
                                errorResponse: String,
                                statusCode: Int
                            ) {
                                val condition = StateData.Response<SabianOutlet>(title, errorResponse, statusCode)
                                condition.setActions(loader.loadedResponseActions)
                                data.postValue(state.error(condition))
                            }
                        }
                    ).setParams(params)

                onlineActions?.let { loader.registerResponseActions(it) }

                    loader.post()
                }
            }

        /**
         * Keeps the outlet's existing ID and updates the stored row, the queued NewOutlet action
         * and the cache, rather than creating new ones.
         */
        override fun loadOffline() {
            data.postValue(state.updating())
            var ex:Throwable? = null
            var updateJob = defaultScope.launch(ioDispatcher) {
                try {
                    NortatraSystem.init(context)
                    UwanjaniOfflineHelper.init(context)
                    UwanjaniHelper.init(context)
                    try {
                        if (!IsStringEmpty(outlet.getEncodedPhoto())) {
                            outlet.image =
                                UwanjaniMediaHelper.storeMedia(context, outlet.getEncodedPhoto()) .toString()
                        }
                    } catch (e: Exception) {
                        WriteLog("Could not obtain outlet photo")
                    }
                    outlet.user = currentUser
                    if (outlet.imageUri != null) {
                        outlet.localPhotoUri = outlet.imageUri?.toString()
                    }
                    outlet.update()
                    outlet.isRequiresImageDelete = false
                    UwanjaniOfflineHelper.updateOfflineAction(
                        "NewOutlet",
                        outlet,
                        outlet,
                        true
                    ) //Should also update the offline action
                    UwanjaniHelper.updateOutletToCache(context, outlet)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ex = e
                }

            }

            defaultScope.launch(defaultDispatcher) {
                updateJob.join()
                ex?.let {
                    data.postValue(state.error(StateData.Response("Error","Could not store outlet. Please try again ${ex?.message}", NortatraConfig.STATUS_CODE_EXCEPTION)))
                } ?: kotlin.run {
                    data.postValue(state.updated(StateData.Response(outlet)))
                }
            }

        }

        /**
         * For updates, no CompanyID is set and no team request is sent; the local row is updated
         * instead of inserted, and a failure there is logged while the cache is still updated.
         */
        override suspend fun configureOnlineOutlet(returnedOutlet: SabianOutlet):SabianOutlet {
            WriteLog("Mapped outlet Team leader id is " + returnedOutlet.TeamLeaderID)
            try {
                NortatraSystem.init(context)
                returnedOutlet.update()
                WriteLog("Stored outlet offline")
            } catch (e: Exception) {
                WriteLog("Could not create outlet locally ${e.message}")
                e.printStackTrace()
            }
            UwanjaniHelper.updateOutletToCache(context, returnedOutlet)
            return returnedOutlet
        }
    }

    /**
     * Starts a create request; all results arrive through data, not as a return value.
     */
    fun post(outlet: SabianOutlet, params: Map<String,String>, actions: HashMap<String,IResponseAction>? = null) {
        Handler(outlet, params, actions).load(context)
    }

    /**
     * Same as post, but the outlet is sent as an edit.
     */
    fun update(outlet: SabianOutlet, params: Map<String,String>, actions: HashMap<String,IResponseAction>? = null) {
        Updater(outlet, params, actions).load(context)
    }

    /** Logs a failed post or update with the server's reply and reports it through data. */
    private fun postSubmitError(e: Exception, response: String) {
        WriteLog("Error uploading outlet ${e.message}")
        e.printStackTrace()
        WriteLog("Response $response")
        // Observers get a generic title and message with the exception attached; the server reply
        // is only written to the log.
        val errorResponse = StateData.Response<SabianOutlet>("Unknown Error","Could not submit outlet",NortatraConfig.STATUS_CODE_EXCEPTION).setThrowable(e)
        data.postValue(state.error(errorResponse))
    }

}
