/*
 * Loads the sales customer list into the observable `data`, fetching from the sales endpoint when
 * online and from a local CustomerManager otherwise. Each get() builds a fresh OnlineHandler
 * holding the caller's params, and its load() picks one path. Both paths post a loading value
 * first, then either a success carrying an ArrayList of customers or an error response, all built
 * from the shared `state`. The offline path reads on ioDispatcher and posts from defaultDispatcher
 * once the read completes.
 */
package com.nortatra.uwanjaniE.modules.sales.repositories

import android.content.Context
import com.dorbevan.extensions.toArrayList
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.helpers.NortatraLocationHelper
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.sales.operations.managers.CustomerManager
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.structures.models.SalesHomeData
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * When manager is null, every offline load builds a new CustomerManager from context and
 * currentUser.
 */
open class SalesCustomersRepository(context: Context, private val manager: CustomerManager? = null) : SabianRepository(context) {
    val data = StateLiveData<ArrayList<Customer>>()
    protected var state = StateData<ArrayList<Customer>>()

    /**
     * Each call uses a new handler, so params from one call never carry into the next.
     */
    fun get(params: Map<String, String>? = null) {
        OnlineHandler(params).load(context)
    }

    private inner class OnlineHandler(params: Map<String, String>? = null) : SabianRepository.IDataSource {
        val params = hashMapOf<String, String>()

        init {
            // A null params map leaves the request empty until initParams fills the user and
            // location keys.
            params?.let { this.params.putAll(it) }
        }

        private fun initParams() {
            // With no current user, both ids are sent as empty strings.
            this.params["UserID"] = currentUser?.let { it.UserID.toString() } ?: ""
            this.params["CompanyID"] = currentUser?.let { it.companyID.toString() } ?: ""

            // Coordinates are only added when the helper returns a value; otherwise the request
            // carries no location.
            NortatraLocationHelper.getCurrentCoordinates(context.applicationContext)?.let {
                this.params["Longitude"] = it["longitude"].toString()
                this.params["Latitude"] = it["latitude"].toString()
            }
        }

        override fun load(context: Context) {
            // Only the online path calls initParams, so offline loading sees nothing but the
            // caller's params.
            if (isOnline()) this.loadOnline()
            else this.loadOffline()
        }

        override fun loadOnline() {
            initParams()
            SabianOnlineHandler(
                context,
                "https://sales-api.example/uwanjani/api/v1/enterprise/sales",
                object : SabianOnlineHandler.OnRequestListener {
                    override fun onBeforeLoad() = this@OnlineHandler.onBeforeLoad()

                    // Any exception while parsing or handing over the response becomes an internal
                    // error, and the raw response is logged to help trace it.
                    override fun onSuccessLoad(response: String?) {
                        try {
                            onSuccess(SabianUtilities.GetStandardGson().fromJson(
                                response,
                                SalesHomeData::class.java
                            ))
                        } catch (e: Exception) { onError(context.getString(R.string.status_error_internal_title),
                            context.getString(R.string.status_error_internal_message), NortatraConfig.STATUS_CODE_EXCEPTION, e)
                            SabianUtilities.WriteLog("The error exception is ${e.message}")
                            SabianUtilities.WriteLog("The server response is $response")
                            e.printStackTrace()
                        }
                    }

                    // Network failures pass the server's title, message and status code through
                    // with no throwable.
                    override fun onErrorLoad(title: String?, errorResponse: String?, statusCode: Int) =
                        onError(title, errorResponse, statusCode, null)
                }
            ).setParams(params).get()
        }

        override fun loadOffline() {
            onBeforeLoad()

            // The async block returns only the list, so a caught exception is kept here for the
            // launch below to read after await.
            var exception: Throwable? = null
            val promise = defaultScope.async(ioDispatcher) {
                var result: ArrayList<Customer>? = null
                try {
                    // A missing or non-numeric id becomes null, which passes no filter for it;
                    // "abc" gives null, "12" gives arrayOf(12).
                    var routeId = params["RouteID"]?.toLongOrNull()
                    var wareHouseId = params["WareHouseID"]?.toLongOrNull()
                    // Listing all customers ignores any route or warehouse filter
                    if (params["action"] == "allCustomers") {
                        routeId = null
                        wareHouseId = null
                    }
                    result = (manager ?: CustomerManager(context, currentUser))
                        .getAll(true,true,
                            routeId?.let { arrayOf(it) },
                            wareHouseId?.let { arrayOf(it) }
                        ).toArrayList()
                } catch (e: Exception) {
                    exception = e
                }
                result
            }
            defaultScope.launch(defaultDispatcher) {
                // Awaiting first ensures both result and exception are final before choosing error
                // or success.
                val result = promise.await()
                // result is only null when an exception was caught, so the success branch can
                // assert it.
                exception?.let {
                    onError(context.getString(R.string.status_error_internal_title),
                        context.getString(R.string.status_error_internal_message), NortatraConfig.STATUS_CODE_EXCEPTION, it)
                    SabianUtilities.WriteLog("The error exception is ${it.message}")
                    it.printStackTrace()
                } ?: data.postValue(
                    state.success(StateData.Response(result!!))
                )
            }
        }

        fun onBeforeLoad() {
            data.postValue(state.loading())
        }

        fun onSuccess(response: SalesHomeData) {
            val result = arrayListOf<Customer>()
            // The customers are copied on ioDispatcher, and posting waits on join so the list is
            // complete when observers see it.
            val job = defaultScope.launch(ioDispatcher) {
                result.addAll(response.customers.toList())
            }
            defaultScope.launch(defaultDispatcher) {
                job.join()
                data.postValue(state.success(StateData.Response(result)))
            }
        }

        /**
         * A null title becomes "Unknown Error" and a null message an empty string, so observers
         * always get non-null text.
         */
        fun onError(title: String?, errorResponse: String?, statusCode: Int, exception: Throwable?) {
            data.postValue(
                state.error(
                    StateData.Response<ArrayList<Customer>>(
                        title ?: "Unknown Error",
                        errorResponse ?: "",
                        statusCode
                    )
                        .setThrowable(exception)
                )
            )
        }
    }
}
