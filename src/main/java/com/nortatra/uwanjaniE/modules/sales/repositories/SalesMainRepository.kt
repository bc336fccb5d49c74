/*
 * Loads sales home data either from a remote endpoint or from a local offline loader, and
 * publishes loading, success and error states through one StateLiveData. Each call to get builds a
 * fresh inner Loader. The Loader merges default request params with the caller's params and then
 * picks the online or offline path. Online responses are parsed with Gson and passed to the
 * downloader for local storage before being posted. Blocking work runs in an async block on
 * ioDispatcher, and its result is consumed in a launch on defaultDispatcher. The downloader and
 * loader are created on first use and then kept for later calls.
 */
package com.nortatra.uwanjaniE.modules.sales.repositories

import android.content.Context

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.broadcasters.ActionRepositoryLoad
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.helpers.NortatraLocationHelper
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.helpers.UwanjaniSettings
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.utilities.network.IResponseAction
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.sales.operations.downloaders.SalesOfflineDataDownloader
import com.nortatra.uwanjaniE.modules.sales.operations.downloaders.SalesOfflineDataLoader
import com.nortatra.uwanjaniE.modules.sales.structures.models.SalesHomeData

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * The downloader and loader may be injected; when they are null, the Loader creates them the first
 * time it needs them.
 */
open class SalesMainRepository(context: Context, downloader: SalesOfflineDataDownloader? = null, loader: SalesOfflineDataLoader? = null): SabianRepository(context) {
    //                                                                                                  Variables
    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    internal var downloader: SalesOfflineDataDownloader? = downloader
    internal var loader: SalesOfflineDataLoader? = loader

    /**
     * Shared by every Loader to build the loading, success and error wrappers.
     */
    private val stateData = StateData<SalesHomeData>()
    /**
     * Single stream that every Loader posts to, so overlapping calls interleave their states here.
     */
    val data = StateLiveData<SalesHomeData>()

    //                                                                                                  Functions
    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    open fun get(params: Map<String, String>, isRefresh: Boolean = false, offline: Boolean = false, actions: HashMap<String, IResponseAction>? = null)
    {
        // A new Loader per call keeps each request's params and online handler separate.
        val loader = Loader(params, isRefresh, actions)
        // When offline is false, load still falls back to the local data if isOnline reports no
        // connection.
        if(offline) loader.loadOffline() else loader.load(context)
    }

    //                                                                                          Inner Classes (IDataSource)
    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    inner class Loader(params: Map<String, String>, private val isRefresh: Boolean = false, private val actions: HashMap<String, IResponseAction>?) : IDataSource
    {
        //                                                                                                 Variables
        //----------------------------------------------------------------------------------------------------------------------------------------------------
        private val params: HashMap<String, String> = hashMapOf()
        private var oh: SabianOnlineHandler? = null

        //                                                                                                  Constructors
        //----------------------------------------------------------------------------------------------------------------------------------------------------
        init {
            // Defaults are written first, so any caller param with the same key, such as UserID,
            // overwrites them.
            initParams()
            this.params.putAll(params)
        }

        //                                                                                                Functions
        //----------------------------------------------------------------------------------------------------------------------------------------------------
        private fun initParams(){
            this.params["isRefresh"] = isRefresh.toString()
            // A missing user still sends the key, with an empty value.
            this.params["UserID"] = currentUser?.UserID?.toString() ?: ""
            this.params["CompanyID"] = currentUser?.companyID?.toString() ?: ""
            var coordinates: Map<String, Double>? = NortatraLocationHelper.getCurrentCoordinates(context.applicationContext)
            // Without coordinates, Longitude and Latitude are left out of the request entirely.
            if(coordinates != null){
                this.params["Longitude"] = coordinates["longitude"].toString()
                this.params["Latitude"] = coordinates["latitude"].toString()
            }
        }

        override fun load(context: Context) {
            if(isOnline()) loadOnline() else loadOffline()
        }

        override fun loadOffline() {
            // Loading is posted before the background work starts.
            onBeforeLoad()
            // Written inside the async block and read only after task.await(), once that block has
            // finished.
            var exception: Throwable? = null
            var task = defaultScope.async(ioDispatcher){
                try{
                    if(loader == null) loader = SalesOfflineDataLoader(context)
                    loader!!.get()
                    loader!!.data
                }
                catch (e: Exception) {
                    exception = e
                    // A null result is how the launch block tells a failure apart from data.
                    null
                }
            }
            defaultScope.launch(defaultDispatcher) {
                var data = task.await()
                // A null from loader.data with no exception also takes the error branch, with the
                // generic internal messages.
                if(data != null){
                    triggerLoadEvent(ActionRepositoryLoad.REPOSITORY_LOAD_DATA)
                    attachLocalNotifications(data)
                    // Only offline results are flagged with setIsOffline(true).
                    this@SalesMainRepository.data.postValue(stateData.success(StateData.Response(data).setIsOffline(true)))
                }
                else{
                    var error = context.getString(R.string.status_error_internal_title)
                    var message = context.getString(R.string.status_error_internal_message)
                    var ex = exception
                    // Offline failures always report STATUS_CODE_EXCEPTION, whatever the cause.
                    var statusCode = NortatraConfig.STATUS_CODE_EXCEPTION

                    // Only a SabianException can replace the generic title and message; other
                    // exceptions keep the string resources.
                    if(ex is SabianException){
                        error = ex.title
                        if(ex.message != null) message = ex.message ?: ""
                    }

                    onError(error, message, statusCode, exception)
                }
            }
        }

        override fun loadOnline() {
            // A new handler per load means onError reads response actions from the current request
            // only.
            oh = null
            oh = SabianOnlineHandler(context, "https://sales-api.example/uwanjani/api/v1/enterprise/sales", object: SabianOnlineHandler.OnRequestListener {
                override fun onBeforeLoad() {
                    this@Loader.onBeforeLoad()
                }

                override fun onSuccessLoad(response: String?) {
                    var exception: Throwable? = null
                    var task = defaultScope.async(ioDispatcher){
                        try{
                            // Any exception from parsing or from storing the data is caught below
                            // and turns into an internal error.
                            var onlineSyncData = SabianUtilities.GetStandardGson().fromJson(response, SalesHomeData::class.java)
                            // Keeps the raw response text alongside the parsed model.
                            onlineSyncData.jsonData = response
                            if(downloader == null) downloader = SalesOfflineDataDownloader(context, onlineSyncData)
                            else downloader!!.data = onlineSyncData
                            // Storage runs before the success state is posted, so a download
                            // failure suppresses success even when parsing worked.
                            downloader!!.download()
                            onlineSyncData
                        }
                        catch (e: Exception) {
                            exception = e
                            null
                        }
                    }
                    defaultScope.launch(defaultDispatcher) {
                        var onlineSyncData = task.await()
                        var ex = exception
                        // Error handling comes first, and the response text is logged for
                        // diagnosis.
                        if(ex != null){
                            onError(context.getString(R.string.status_error_internal_title), context.getString(R.string.status_error_internal_message), NortatraConfig.STATUS_CODE_EXCEPTION, ex)
                            SabianUtilities.WriteLog("The error exception is ${ex!!.message}")
                            SabianUtilities.WriteLog("The server response is $response")
                            ex!!.printStackTrace()
                        }
                        else{
                            triggerLoadEvent(ActionRepositoryLoad.REPOSITORY_LOAD_DATA)
                            // Settings are applied only after parsing and storage both succeeded.
                            UwanjaniSettings.setSettings(onlineSyncData!!.settings)
                            attachLocalNotifications(onlineSyncData)
                            data.postValue(stateData.success(StateData.Response(onlineSyncData)))
                        }
                    }
                }

                override fun onErrorLoad(error: String?, errorResponse: String?, statusCode: Int) {
                    // Server or network failures carry the handler's status code and no throwable.
                    onError(error, errorResponse, statusCode, null)
                }
            }).setParams(params)

            // Registering the actions lets onError attach whichever ones the handler loaded.
            if(actions != null && oh != null) oh?.registerResponseActions(actions)
            oh?.get()
        }

        //                                                                                                  Helper Functions
        //----------------------------------------------------------------------------------------------------------------------------------------------------
        fun onBeforeLoad(){
            // Loading state shown to observers of data.
            data.postValue(stateData.loading())
        }

        fun onError(error: String?, errorResponse: String?, statusCode: Int, e: Throwable?) {
            // A null error becomes "Unknown Error" and a null errorResponse becomes an empty
            // string.
            var errorData = StateData.Response<SalesHomeData>(error ?: "Unknown Error", errorResponse ?: "", statusCode).setThrowable(e)
            // On the offline path oh is null, so no actions are attached.
            errorData = errorData.setActions(oh?.getLoadedResponseActions())
            data.postValue(stateData.error(errorData))
        }

        fun attachLocalNotifications(onlineSyncData: SalesHomeData){
            var notifications = NortatraSystem.getNotifications(context)
            // System notifications are merged into the data on both paths, right before it is
            // posted.
            if(notifications.isEmpty() == false) onlineSyncData.addNotifications(notifications)
        }
    }
}
