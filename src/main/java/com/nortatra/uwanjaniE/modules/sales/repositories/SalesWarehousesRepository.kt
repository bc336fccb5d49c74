/*
 * Loads the sales user's warehouse list and publishes it as loading, success or error states
 * through one observable. When the device is online, it fetches JSON, parses it, stores it through
 * the warehouse manager and then publishes it. When offline, it reads the stored list from the
 * same manager instead. Each request builds its own Loader, while every request shares the one
 * state builder and the one observable.
 */
package com.nortatra.uwanjaniE.modules.sales.repositories

import android.content.Context
import com.dorbevan.extensions.toArrayList
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.sales.operations.managers.warehouse.SalesWarehouseManager
import com.nortatra.uwanjaniE.structures.WareHouse
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

open class SalesWarehousesRepository(context: Context) : SabianRepository(context) {
    /**
     * Builds the loading, success and error wrappers that are posted to data, which is what
     * observers watch.
     */
    protected var state: StateData<ArrayList<WareHouse>> = StateData()
    val data: StateLiveData<ArrayList<WareHouse>> = StateLiveData<ArrayList<WareHouse>>()

    /**
     * A new Loader is made per call, so the parameters and the refresh flag never carry over
     * between requests.
     */
    fun get(params: HashMap<String, String>, isRefresh: Boolean) {
        Loader(params, isRefresh).load(context)
    }

    protected open inner class Loader(params: HashMap<String, String>, private var isRefresh: Boolean = false) : SabianRepository.IDataSource {
        private var params = HashMap<String, String>()

        private val manager: SalesWarehouseManager by lazy { SalesWarehouseManager(context, currentUser) }

        /**
         * Defaults are written first and the caller's map is merged last, so a caller key such as
         * UserType replaces "sales". A missing user turns these values into the text "null".
         */
        init {
            this.params["UserID"] = currentUser?.UserID.toString()
            this.params["CompanyID"] = currentUser?.companyID.toString()
            this.params["UserType"] = "sales"
            this.params["isRefresh"] = isRefresh.toString()
            this.params.putAll(params)
        }

        override fun load(context: Context) {
            // The only branch between fetching from the network and reading local storage.
            if (isOnline()) loadOnline()
            else loadOffline()
        }

        override fun loadOnline() {
            SabianOnlineHandler(
                    context,
                    "https://api.example/uwanjani/api/v1/enterprise/sales?action=warehouses",
                    object : SabianOnlineHandler.OnRequestListener {
                        override fun onBeforeLoad() {
                            data.postValue(state.loading())
                        }

                        override fun onSuccessLoad(response: String?) {
                            var failure: Throwable? = null

                            // Parsing and storing run on the IO dispatcher; any exception is kept
                            // in failure instead of being thrown, so the launch below can report
                            // it.
                            val syncJob = defaultScope.async(ioDispatcher) {
                                var outcome: ArrayList<WareHouse>?
                                try {
                                    val stockData = SabianUtilities.GetStandardGson().fromJson<Array<WareHouse>>(response, Array<WareHouse>::class.java)
                                    outcome = stockData.toArrayList()
                                    // Runs only after the parse succeeds, so a bad payload leaves
                                    // the stored warehouses untouched.
                                    manager.storeAll(outcome, true, true, true, true)
                                } catch (t: Exception) {
                                    failure = t
                                    outcome = null
                                }

                                return@async outcome
                            }

                            //display the outcome
                            defaultScope.launch(defaultDispatcher) {
                                // Waiting here means failure is read only after the IO block has
                                // finished writing it.
                                val outcome = syncJob.await()
                                // outcome is null only when failure was set, so the non-null
                                // assertion on the success branch holds.
                                failure?.let { t ->
                                    data.postValue(state.error(StateData.Response<ArrayList<WareHouse>>(context.getString(R.string.status_error_internal_title), context.getString(R.string.status_error_internal_message), t).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))
                                    t.printStackTrace()
                                } ?: data.postValue(state.success(StateData.Response(outcome!!)))
                            }
                        }

                        // Errors from the request handler pass their title, message and status
                        // code through unchanged, without the internal-error strings.
                        override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                            data.postValue(state.error(StateData.Response(title, errorResponse, statusCode)))
                        }


                    }
            ).setParams(params)
                    .get()
        }

        override fun loadOffline() {
            // Offline has no handler callback to signal loading, so the loading state is posted
            // directly before the read starts.
            data.postValue(state.loading())
            var failure: Throwable? = null

            val job = defaultScope.async(ioDispatcher) {
                var outcome: ArrayList<WareHouse>?
                try {
                    outcome = manager.getAll(true, true, true).toArrayList()
                } catch (t: Exception) {
                    failure = t
                    outcome = null
                }

                return@async outcome
            }

            defaultScope.launch(defaultDispatcher) {
                // A null result comes only from the catch block, so failure is set whenever the
                // error branch runs.
                job.await()?.let { outcome ->
                    data.postValue(state.success(StateData.Response((outcome))))
                } ?: data.postValue(state.error(StateData.Response<ArrayList<WareHouse>>(context.getString(R.string.status_error_internal_title), context.getString(R.string.status_error_internal_message), failure!!).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))
            }
        }
    }
}
