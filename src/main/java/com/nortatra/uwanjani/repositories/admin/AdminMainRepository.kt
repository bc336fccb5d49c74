/*
 * Fetches an admin summary from the remote admin endpoint and publishes loading, success or error
 * states through the observable data field. A call to get builds a Loader, which merges the
 * current user's IDs with the caller's parameters and picks the online or offline path by network
 * state. On a good response the parsed user is written to the local Users table on the IO
 * dispatcher, and success is posted only after that write finishes.
 */
package com.nortatra.uwanjani.repositories.admin

import android.content.Context
import com.google.gson.JsonSyntaxException
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.structures.admin.SabianAdminSummary
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import kotlinx.coroutines.launch

open class AdminMainRepository(
    context: Context
) : SabianRepository(context) {

    //Data state
    val data = StateLiveData<SabianAdminSummary>()
    /**
     * One StateData instance is shared by every Loader of this repository and supplies each
     * loading, success and error value posted to data.
     */
    protected var state: StateData<SabianAdminSummary> = StateData()

    //Load data
    open fun get(params: HashMap<String, String>) {
        // The Loader is not kept, so each call starts a fresh load with its own parameter map.
        Loader(params).also { it.load(context) }
    }

    //Loader
    inner class Loader internal constructor(params: HashMap<String, String>) :
        IDataSource {

        //Values
        private var params: HashMap<String, String> = HashMap()

        //Init
        init {
            //Add params
            this.params["UserID"] = currentUser?.UserID?.toString() ?: ""
            // Both IDs fall back to an empty string when there is no current user, and the putAll
            // below runs after them, so a caller passing UserID or CompanyID replaces these
            // defaults.
            this.params["CompanyID"] = currentUser?.companyID?.toString() ?: ""

            //Add specific parameters
            this.params.putAll(params)
        }

        //Check what to load
        override fun load(context: Context) {
            SabianUtilities.WriteLog("SabianAdminSummaryRepo : Loading data")
            // Only network availability decides the path, and the offline branch has no cached
            // fallback, so it always ends in an error state.
            if (SabianUtilities.IsNetworkOn(context)) {
                loadOnline()
            }
            else {
                loadOffline()
            }
        }

        override fun loadOnline() {
            val handler = SabianOnlineHandler(
                context,
                "https://app-host.example/api/v1/admin",
                object : SabianOnlineHandler.OnRequestListener {
                    override fun onBeforeLoad() {
                        data.postValue(state.loading())
                    }

                    override fun onSuccessLoad(response: String) {
                        try {
                            //Convert to pojo
                            val summary =
                                SabianUtilities.GetStandardGson().fromJson<SabianAdminSummary>(
                                    response,
                                    SabianAdminSummary::class.java
                                )

                            // The second coroutine joins the sync job before posting, so observers
                            // see success only after the Users table and current user have been
                            // updated.
                            defaultScope.launch(ioDispatcher) {
                                sync(summary)
                            }.also {
                                defaultScope.launch(defaultDispatcher) {
                                    it.join()

                                    //Show data
                                    data.postValue(state.success(StateData.Response(summary)))
                                }
                            }

                        }
                        catch(je: JsonSyntaxException) {
                            // Reached only when Gson rejects the response text; the error carries
                            // the exception and the internal-error status code rather than one
                            // from the server.
                            val message: String = context.getString(R.string.status_error_internal_title)
                            val hint: String = context.getString(R.string.status_error_internal_message)

                            //Post error
                            data.postValue(state.error(StateData.Response<SabianAdminSummary>(message, hint, je).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))
                        }
                    }

                    override fun onErrorLoad(
                        title: String,
                        errorResponse: String,
                        statusCode: Int
                    ) {
                        // Failures reported by the handler are passed on with its own title, body
                        // and status code.
                        data.postValue(state.error(StateData.Response(title, errorResponse, statusCode)))
                    }
                }
            ).setParams(params)
            handler.get()
        }

        override fun loadOffline() {
            val message: String = context.getString(R.string.status_error_no_internet_title)
            val hint: String = context.getString(R.string.status_error_no_internet_message)

            //Post error
            data.postValue(state.error(StateData.Response(message, hint, NortatraConfig.STATUS_CODE_NO_RESPONSE)))
        }

        /**
         * The parameter named data shadows the repository's LiveData field, so inside this method
         * data means the parsed summary.
         */
        fun sync(data: SabianAdminSummary) {
            //Initialize
            NortatraSystem.init(context)
            // Every existing Users row is removed first, since a null where clause matches all
            // rows; if the summary has no user, the table stays empty and currentUser is left
            // unchanged.
            NortatraSystem.getSDB(context.applicationContext).writableDatabase.let { db ->

                //Delete existing data
                db.delete("Users", null, null)

                //Add user
                data.user?.let {
                    //Add data to db
                    currentUser = it
                    // The row id from the insert is stored on the user object before it is handed
                    // to NortatraHelper.
                    it.setDBID(db.insertOrThrow("Users", null, currentUser!!.getInsertUpdateParams()))
                    // insertOrThrow raises an exception on failure, so the helper is updated only
                    // once the row exists.
                    NortatraHelper.setCurrentUser(it)
                    currentUser = it
                }
            }
        }
    }

}
