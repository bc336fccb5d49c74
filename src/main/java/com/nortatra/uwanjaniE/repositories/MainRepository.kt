/*
 * Loads the home data for the repository: it fetches from the server when the network is on and
 * reads the stored copy otherwise, publishing loading, success or error states through one live
 * data field. Each call to get builds a new Loader, which merges user, route and location values
 * with the caller's parameters. Online responses are parsed with Gson, passed to the offline
 * downloader, and then applied to settings. Both paths do their work in an async block and post
 * the result from a second coroutine that awaits it. The downloader and loader are created on
 * first use when not injected, then reused.
 */
package com.nortatra.uwanjaniE.repositories

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.gson.TypeAdapters
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.broadcasters.ActionRepositoryLoad
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.helpers.NortatraLocationHelper
import com.nortatra.uwanjani.helpers.UwanjaniSettings
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.utilities.network.IResponseAction
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.operations.offline.MainOfflineDataDownloader
import com.nortatra.uwanjaniE.operations.offline.MainOfflineDataLoader
import com.nortatra.uwanjaniE.structures.json.HomeData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class MainRepository(
    context: Context,
    scope: CoroutineScope = GlobalScope,
    private var downloader: MainOfflineDataDownloader? = null,
    private var loader: MainOfflineDataLoader? = null
): SabianRepository(context, scope) {

    //live data
    val data = StateLiveData<HomeData>()
    /**
     * One state builder is shared by every Loader, so all states posted to data come from the same
     * instance.
     */
    private val stateData = StateData<HomeData>()

    //get
    fun get(
        params: HashMap<String, String>,
        actions: HashMap<String, IResponseAction>? = null,
        isRefresh: Boolean = false
    ){
        // Each call gets its own Loader, but all Loaders post into the same data, so with
        // overlapping calls the last state posted wins.
        Loader(params, actions, isRefresh).load(context)
    }

    //loader
    protected inner class Loader(
        private val params: HashMap<String, String>,
        private val actions: HashMap<String, IResponseAction>?,
        private val isRefresh: Boolean = false
    ): IDataSource{

        //online handler
        protected var oh: SabianOnlineHandler? = null

        //load
        override fun load(context: Context) {
            // The path is chosen once, up front; a failed online request posts an error and does
            // not fall back to offline data.
            if (SabianUtilities.IsNetworkOn(context)) loadOnline()
            else loadOffline()
        }

        //get params
        private fun getParams(): HashMap<String, String>{
            // Computed entries are written first and putAll runs last, so caller keys override
            // them; passing "isRefresh" to "false" replaces the value derived from the isRefresh
            // flag.
            return HashMap<String, String>().apply {
                //get current user
                currentUser = NortatraHelper.getCurrentUser()
                // Assigns currentUser as a side effect; the user-based keys are skipped when no
                // user is found.
                currentUser?.let { cu ->
                    set("UserID", cu.UserID.toString())
                    set("CompanyID", cu.companyID.toString())
                    // RegionID is only sent when the user has a route.
                    cu.getRoute(false)?.let { cr ->
                        set("RegionID", cr.ID.toString())
                    }
                }
                //add other parameters
                val coordinates = NortatraLocationHelper.getCurrentCoordinates(context.applicationContext)
                // Latitude and Longitude are sent only when coordinates are available.
                coordinates?.let { coords ->
                    set("Latitude", coords.get("latitude").toString())
                    set("Longitude", coords.get("longitude").toString())
                }
                set("isRefresh", isRefresh.toString())
                putAll(params)
            }
        }

        //load online
        override fun loadOnline() {

            //get params
            val modifiedParams = getParams()

            //start loading
            oh = null
            // The handler must be kept in oh, because onErrorLoad reads its loaded response
            // actions.
            oh = SabianOnlineHandler(
                context,
                "https://app-backend.example/uwanjani/api/v1/enterprise",
                object: SabianOnlineHandler.OnRequestListener{
                    override fun onBeforeLoad() {
                        data.postValue(stateData.loading())
                    }

                    override fun onSuccessLoad(response: String?) {
                        //holds the failure of the parse and download step
                        var error: Throwable? = null
                        // error is set inside the async block and read only after await, so it is
                        // always settled when checked. A null response makes response!! throw,
                        // which ends up as an error state.
                        val promise = defaultScope.async (defaultDispatcher) {
                            try {
                                val data = SabianUtilities.GetStandardGson(HashMap<Class<*>, Any>().apply {
                                    set(Long::class.java, TypeAdapters.LongTypeAdapter())
                                }).fromJson<HomeData>(response!!, HomeData::class.java)
                                // The raw JSON text is kept on the parsed object before it reaches
                                // the downloader.
                                data.jsonData = response
                                if (downloader == null) {
                                    downloader = MainOfflineDataDownloader(context, data)
                                } else {
                                    downloader!!.data = data
                                }
                                // The download runs inside the same try, so a download failure
                                // turns a successfully parsed response into an error state.
                                downloader!!.download()
                                data
                            }
                            catch (e: Exception) {
                                error = e
                                null
                            }
                        }
                        defaultScope.launch (defaultDispatcher){
                            val data = promise.await()
                            error?.let { e ->
                                SabianUtilities.WriteLog("The error exception is ${e.message}")
                                SabianUtilities.WriteLog("The server response is $response")
                                e.printStackTrace()
                                val title = context.getString(R.string.status_error_internal_title)
                                val message = context.getString(R.string.status_error_internal_message)
                                this@MainRepository.data.postValue(stateData.error(StateData.Response<HomeData>(title, message, NortatraConfig.STATUS_CODE_EXCEPTION).setThrowable(e)))
                            } ?: run {
                                // On success, the load event fires and settings are applied before
                                // the success state is posted.
                                triggerLoadEvent(ActionRepositoryLoad.REPOSITORY_LOAD_DATA)
                                UwanjaniSettings.setSettings(data!!.settings)
                                this@MainRepository.data.postValue(stateData.success(StateData.Response(data)))
                            }
                        }
                    }

                    override fun onErrorLoad(
                        title: String,
                        errorResponse: String,
                        statusCode: Int
                    ) {
                        // The error state carries whatever response actions the handler loaded, so
                        // the UI can offer them.
                        data.postValue(stateData.error(StateData.Response<HomeData>(title, errorResponse, statusCode).setActions(oh?.loadedResponseActions)))
                    }

                }
            ).setParams(modifiedParams)
            // Actions must be registered before get() sends the request.
            actions?.let {
                oh?.registerResponseActions(it)
            }
            oh?.get()
        }

        //load offline
        override fun loadOffline() {
            // Loading is posted directly here, while the online path waits for onBeforeLoad to
            // post it.
            data.postValue(stateData.loading())
            //holds the failure of the offline load step
            var error: Throwable? = null
            // Reading stored data runs on the IO dispatcher; the loader is created only on the
            // first offline load.
            val promise = defaultScope.async(ioDispatcher) {
                try {
                    if (loader == null) {
                        loader = MainOfflineDataLoader(context)
                    }
                    loader!!.get()
                    loader!!.data
                }
                catch (e: Exception){
                    error = e
                    null
                }
            }
            defaultScope.launch(defaultDispatcher){
                val data = promise.await()
                // Offline failures use the same internal-error title and message as online parse
                // failures, without logging a server response.
                error?.let { e ->
                    SabianUtilities.WriteLog("The error exception is ${e.message}")
                    e.printStackTrace()
                    val title = context.getString(R.string.status_error_internal_title)
                    val message = context.getString(R.string.status_error_internal_message)
                    this@MainRepository.data.postValue(stateData.error(StateData.Response<HomeData>(title, message, NortatraConfig.STATUS_CODE_EXCEPTION).setThrowable(e)))
                } ?: run {
                    triggerLoadEvent(ActionRepositoryLoad.REPOSITORY_LOAD_DATA)
                    UwanjaniSettings.setSettings(data!!.settings)
                    this@MainRepository.data.postValue(stateData.success( StateData.Response(data) ))
                }
            }
        }



    }

}
