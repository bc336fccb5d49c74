/*
 * Sends login parameters to a fixed endpoint and reports the outcome as loading, success or error
 * states on a LiveData that observers watch. Each post builds a Loader, which checks connectivity
 * and either reports a no-internet error or sends the request through SabianOnlineHandler. On a
 * successful response the JSON is parsed into a SabianUser and synced to local storage on the IO
 * dispatcher. A second coroutine waits for that sync job, then posts either success or the sync
 * error. The Loader's error field is how a sync failure passes from the IO coroutine to the
 * reporting coroutine.
 */
package com.nortatra.uwanjani.repositories

import android.content.ContentValues
import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjani.utilities.network.IResponseAction
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import java.util.HashMap
import kotlinx.coroutines.launch

/*
 * UserLogInRepository is the default/common object to load full user structure using login
 * request. Class should inherit, override and overload any functions it demands.
 *
 * @param context: App context
 */
open class UserLogInRepository(context: Context) : SabianRepository(context) {

    /**
     * Every state for this repository is emitted here, and postValue lets the handler callbacks
     * and background coroutines publish from any thread.
     */
    val data = StateLiveData<SabianUser>()
    protected var state = StateData<SabianUser>()

    /**
     * Each call creates a fresh Loader, so payload and error are never shared between two login
     * attempts.
     */
    open fun post(params: HashMap<String, String>, actions: HashMap<String, IResponseAction>? = null) {
        Loader(params, actions).load(context)
    }

    // Loader that manages internal functionality to retrieve/load target data
    protected inner class Loader(
        private val params: HashMap<String, String>,
        private val onlineActions: HashMap<String, IResponseAction>?)
        : IDataSource {

        var onlineRepo: SabianOnlineHandler? = null
        var error: Throwable? = null

        lateinit var payload: SabianUser

        override fun load(context: Context) {
            // With no network, no request is made and only the no-internet error state is posted.
            return if (SabianUtilities.IsNetworkOn(context)) loadOnline()
                else loadOffline()
        }

        override fun loadOnline() {
            onlineRepo = SabianOnlineHandler(context,
                    "https://api.example/app/api/v1/login",
                    object : SabianOnlineHandler.OnRequestListener {

                        override fun onBeforeLoad() {
                            data.postValue(state.loading())
                        }

                        override fun onSuccessLoad(response: String) {
                            try {
                                payload = SabianUtilities.GetStandardGson()
                                    .fromJson(response, SabianUser::class.java)
                                // syncUser does not throw; any failure is stored in the error
                                // field for the coroutine below to read.
                                val asyncJob = defaultScope.launch(ioDispatcher) { syncUser() }

                                // Wait for the local sync before reporting the result
                                defaultScope.launch(defaultDispatcher) {
                                    // Joining makes sure payload is fully stored and error is
                                    // final before it is read; without it, success could be posted
                                    // while the sync is still running.
                                    asyncJob.join()
                                    if (error == null) data.postValue(state.success(StateData.Response(payload)))
                                    else data.postValue(state.error(StateData.Response<SabianUser>(
                                            context.getString(R.string.status_error_internal_title),
                                            context.getString(R.string.status_error_internal_message),
                                            error as Exception).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))
                                }
                            } catch (e: Exception) {
                                // A JSON parse failure lands here before any sync job starts, so
                                // the internal error is posted with the exception status code.
                                data.postValue(state.error(StateData.Response<SabianUser>(
                                        context.getString(R.string.status_error_internal_title),
                                        context.getString(R.string.status_error_internal_message),
                                        e).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))
                            }
                        }

                        // Server-side failures keep the handler's title, message and status code,
                        // and attach whatever response actions the handler loaded so the observer
                        // can act on them.
                        override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                            data.postValue(state.error(StateData.Response<SabianUser>(
                                    title, errorResponse, statusCode)//Add ResponseActions to state to address/handle
                                    .setActions(onlineRepo?.loadedResponseActions)))
                        }

                    }).setParams(params)
            // Caller-supplied actions are registered before post() sends the request.
            if (onlineActions != null && onlineRepo != null) onlineRepo!!.registerResponseActions(onlineActions)
            if (onlineRepo != null) onlineRepo!!.post()
        }

        override fun loadOffline() {
            data.postValue(state.error(StateData.Response(
                    context.getString(R.string.status_error_no_internet_title),
                    context.getString(R.string.status_error_no_internet_message),
                    NortatraConfig.STATUS_CODE_NO_RESPONSE)))
        }

        // Functionality to sync logged user person to locale DB
        internal fun syncUser() {
            // Cleared first so that only a failure from this sync run is reported.
            error = null

            try {
                with (payload) {
                    create(true)

                    NortatraHelper.loginUser(context, this)

                    // Loading user's image uri & storing string to database for later usage
                    getImageUriAndStore(context)
                    // When photoUri is null, the existing photoUriString is kept and is what gets
                    // written to the PhotoUri column below.
                    photoUri?.let { photoUriString = it.toString() }

                    // Update user details with new data
                    val userValues = ContentValues()
                    userValues.put("PhotoUri", photoUriString)
                    update(userValues)

                    SabianUtilities.WriteLog("Storing salesUser route")
                    storeRoutes()

                    storeModules(context, true)
                }
            } catch (e: Exception) {
                // Any exception from the steps above stops the remaining steps, and the caught
                // exception is later posted as the internal error.
                error = e
            }
        }

    }// End of Loader
}
