/*
 * Fetches and submits one warehouse's product stock, and publishes each outcome as a state on the
 * shared data live data. get runs a Loader. When the network is on, it calls the web service and
 * caches the result locally before publishing it; when it is off, it reads that local cache. post
 * runs a Handler, which serializes the stock list into the request params and posts it, or reports
 * a no-internet error at once when offline. Both sources build their params from the current
 * user's IDs first and then add the caller's params, so caller keys with the same name win.
 */
package com.nortatra.uwanjaniE.modules.warehouse.repositories

import android.content.Context
import com.dorbevan.extensions.toArrayList
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.utilities.ProductStockManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

open class WarehouseStockRepository(
    context: Context,
    scope: CoroutineScope = GlobalScope,
    private val stockManager: ProductStockManager = ProductStockManager(context)
) : SabianRepository(context, scope) {


    /**
     * Single stream shared by get and post, so if both run at once their loading, creating,
     * success and error states interleave here.
     */
    val data = StateLiveData<ArrayList<ProductStock>>()
    /**
     * One state builder, reused for every value that either source posts.
     */
    private val state = StateData<ArrayList<ProductStock>>()

    /**
     * A new Loader is built on every call, so the network check and the param merge happen at call
     * time.
     */
    fun get(warehouse:WareHouse, params: HashMap<String, String>) {
        Loader(warehouse, params).load(context)
    }

    fun post(warehouse: WareHouse, stock: ArrayList<ProductStock>, params: HashMap<String, String>) {
        Handler(warehouse, params, stock).load(context)
    }

    /**
     * The params are copied into a fresh map at construction, so later changes to the caller's map
     * are not sent.
     */
    protected open inner class Loader(private val warehouse:WareHouse, params: HashMap<String, String>) :
        IDataSource {

        private val params = HashMap<String, String>()

        init {
            // With no current user, the safe call yields null, and toString turns that into the
            // text null.
            this.params.put("UserID", currentUser?.UserID.toString())
            this.params.put("CompanyID", currentUser?.companyID.toString())
            // This is added last, so for example a caller entry UserID=7 replaces the current
            // user's ID.
            this.params.putAll(params)
        }

        override fun load(context: Context) {
            if (SabianUtilities.IsNetworkOn(context)) {
                loadOnline()
            } else {
                loadOffline()
            }
        }

        /**
         * The warehouse ID is part of the URL, and the merged params go out with a GET request.
         */
        override fun loadOnline() {
            SabianOnlineHandler(
                context,
                "https://stock-service.example/api/v1/enterprise/warehouse/" + warehouse.ID,
                object : SabianOnlineHandler.OnRequestListener {

                    override fun onBeforeLoad() {
                        data.postValue(state.loading())
                    }

                    override fun onSuccessLoad(response: String?) {
                        try {
                            // Gson returns null for an empty body; the elvis turns that into an
                            // exception, which the catch below reports as an internal error.
                            val stockData = SabianUtilities.GetStandardGson()
                                .fromJson(response, Array<ProductStock>::class.java) ?: throw IllegalStateException("Empty stock response")
                            val stockList = ArrayList<ProductStock>()

                            // Cache the received stock locally before publishing it
                            val syncJob = defaultScope.launch(ioDispatcher) {
                                // The list is filled only inside this job, which is why the
                                // publishing coroutine must join it before reading stockList.
                                stockList.addAll(stockData)
                                // Stored under the key "warehouse" plus the ID, which is the same
                                // key that loadOffline reads back.
                                stockManager.storeAll(
                                    stockList,
                                    "warehouse",
                                    warehouse.ID,
                                    false
                                )
                            }

                            defaultScope.launch(defaultDispatcher) {
                                // Waiting here means observers see success only after the cache
                                // write has finished, and never an empty, unfilled list.
                                syncJob.join()
                                data.postValue(state.success(StateData.Response(stockList)))

                            }
                        } catch (e: Exception) {
                            // Parse failures get STATUS_CODE_EXCEPTION, and the raw server
                            // response is logged next to the message for diagnosis.
                            data.postValue(
                                state.error(
                                    StateData.Response<ArrayList<ProductStock>>(
                                        context.getString(R.string.status_error_internal_title),
                                        context.getString(R.string.status_error_internal_message),
                                        e
                                    ).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)
                                )
                            )
                            SabianUtilities.WriteLog("The error exception is " + e.message)
                            SabianUtilities.WriteLog("The server response is " + response)
                            e.printStackTrace()
                        }
                    }

                    // Errors reported by the server are passed through with their own title,
                    // message and status code.
                    override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                        data.postValue(
                            state.error(
                                StateData.Response(
                                    title,
                                    errorResponse,
                                    statusCode
                                )
                            )
                        )
                    }
                }).setParams(params).get()
        }

        /**
         * Offline reads give back whatever the last successful online load cached for this
         * warehouse.
         */
        override fun loadOffline() {
            data.postLoading()
            // Failure of the local read, checked once the result has arrived
            var error: Throwable? = null
            // On failure, the block records the exception in error and yields null instead of
            // throwing, so the await below does not rethrow.
            val promise = defaultScope.async(ioDispatcher) {
                try {
                    stockManager.getAll("warehouse", warehouse.ID).toArrayList()
                } catch (e: Exception) {
                    error = e
                    null
                }
            }

            defaultScope.launch(defaultDispatcher) {
                val stocks = promise.await()
                // error is read only after await returns, so the write made inside the async block
                // has already happened.
                val exception = error

                if (exception != null) {
                    data.postValue(
                        state.error(
                            StateData.Response<ArrayList<ProductStock>>(
                                context.getString(R.string.status_error_internal_title),
                                context.getString(R.string.status_error_internal_message),
                                exception
                            ).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)
                        )
                    )
                    exception.printStackTrace()
                    SabianUtilities.WriteLog("Error " + exception.message)
                } else {
                    // The catch branch both returns null and sets error, so on this path the read
                    // returned its list.
                    data.postSuccess(StateData.Response(stocks!!))
                }
            }
        }
    }

    /**
     * Sends the given stock list for one warehouse; unlike the Loader, the warehouse ID travels as
     * a param rather than in the URL.
     */
    protected open inner class Handler(private val warehouse:WareHouse, params: HashMap<String, String>, val stock:ArrayList<ProductStock>) :
        IDataSource {

        val params = HashMap<String, String>()

        init {
            // WarehouseID and the user IDs go in before the caller's params, so a caller can
            // replace any of them.
            this.params.put("WarehouseID",  warehouse.ID.toString())
            this.params.put("UserID",  currentUser?.UserID.toString())
            this.params.put("CompanyID",  currentUser?.companyID.toString())
            this.params.putAll(params)
        }

        override fun load(context: Context) {
            if (SabianUtilities.IsNetworkOn(context)) {
                loadOnline()
            } else {
                loadOffline()
            }
        }

        override fun loadOnline() {
            // Creating is posted before serialization starts, so observers can show progress right
            // away.
            data.postValue(state.creating())

            val syncJob = defaultScope.launch(ioDispatcher) {
                // Serializing on the IO dispatcher runs after init, so this replaces any caller
                // param that is also named stock.
                params["stock"] =  SabianUtilities.GetStandardGson().toJson(stock)
            }

            defaultScope.launch(defaultDispatcher) {
                // The join guarantees that the stock entry is in params before setParams copies
                // them into the request.
                syncJob.join()
                SabianOnlineHandler(
                    context,
                    "https://stock-service.example/api/v1/enterprise/warehouse",
                    object : SabianOnlineHandler.OnRequestListener {
                        override fun onBeforeLoad() {
                        }

                        override fun onSuccessLoad(response: String?) {
                            // The response body is ignored; the created state carries back the
                            // same list that was submitted.
                            data.postValue(state.created(StateData.Response(stock)))
                        }

                        override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                            data.postValue(state.error(StateData.Response(title, errorResponse, statusCode)))
                        }
                    }).setParams(params).post()
            }
        }

        /**
         * Nothing is queued or stored offline; creating is followed at once by a no-internet error
         * with STATUS_CODE_NO_RESPONSE.
         */
        override fun loadOffline() {
            data.postValue(state.creating())
            data.postValue(
                state.error(
                    StateData.Response(
                        context.getString(R.string.status_error_no_internet_title),
                        context.getString(R.string.status_error_no_internet_message),
                        NortatraConfig.STATUS_CODE_NO_RESPONSE
                    )
                )
            )
        }
    }
}
