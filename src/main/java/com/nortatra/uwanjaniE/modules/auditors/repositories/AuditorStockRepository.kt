/*
 * Fetches and submits auditor stock counts for a warehouse or a factory, and reports every result
 * through one shared StateLiveData. Each public get or post call builds an inner data source:
 * Loader for reads, Handler for writes. The data source checks the network and then either calls
 * the backend or posts a no-internet error. Loader and Handler write to the same data stream
 * through the same state builder, so observers see the outcome of whichever call finished last. In
 * both sources the caller's params are merged last, so they can replace the default keys.
 */
package com.nortatra.uwanjaniE.modules.auditors.repositories

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.auditors.strucutres.ProductAuditStock
import com.nortatra.uwanjaniE.modules.factory.helpers.FactoryStockHelper
import com.nortatra.uwanjaniE.structures.Factory
import com.nortatra.uwanjaniE.structures.WareHouse
import kotlinx.coroutines.launch
import com.nortatra.uwanjani.helpers.NortatraConfig

open class AuditorStockRepository(context: Context) : SabianRepository(context) {
    /**
     * Every update uses postValue because the updates come from network callbacks and coroutines
     * that may run off the main thread.
     */
    val data: StateLiveData<ArrayList<ProductAuditStock>> = StateLiveData()
    /**
     * This state builder is shared by every Loader and Handler, and it produces the loading,
     * creating, success, created and error values posted to data.
     */
    protected val state: StateData<ArrayList<ProductAuditStock>> = StateData()

    open fun get(params: HashMap<String, String>, warehouse: WareHouse) {
        Loader(params, warehouse).load(context)
    }

    /**
     * The factory is passed as a named argument so that warehouse stays null, and the Loader then
     * sets its action to "factory".
     */
    open fun get(params: HashMap<String, String>, factory: Factory) {
        Loader(params, factory = factory).load(context)
    }

    /**
     * deletedStock is optional, and the request only gets a DeleteStock key when it is not null.
     */
    open fun post(
        params: HashMap<String, String>,
        warehouse: WareHouse,
        stock: ArrayList<ProductAuditStock>,
        deletedStock: ArrayList<ProductAuditStock>? = null
    ) {
        Handler(params, stock, deletedStock, warehouse = warehouse).load(context)
    }

    open fun post(
        params: HashMap<String, String>,
        factory: Factory,
        stock: ArrayList<ProductAuditStock>,
        deletedStock: ArrayList<ProductAuditStock>? = null
    ) {
        Handler(params, stock, deletedStock, factory = factory).load(context)
    }

    /**
     * Params are merged in this order: UserID and CompanyID, then action, then the caller's map,
     * which can replace any of them. A null currentUser gives the string "null", because toString
     * is called on a nullable value. If both targets were given, action would end as "factory",
     * since that assignment runs second.
     */
    protected open inner class Loader(
        params: HashMap<String, String>,
        private val warehouse: WareHouse? = null,
        private val factory: Factory? = null
    ) : SabianRepository.IDataSource {
        private val params: HashMap<String, String> = HashMap()

        init {
            this.params["UserID"] = currentUser?.UserID.toString()
            this.params["CompanyID"] = currentUser?.companyID.toString()
            if (warehouse != null) this.params["action"] = "warehouse"
            if (factory != null) this.params["action"] = "factory"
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
            // The target id is in the URL path: the warehouse ID first, then the factory ID, and
            // -1 when neither is set.
            val id = warehouse?.ID ?: factory?.ID ?: -1
            val url: String = "https://backend.example/uwanjani/api/v1/enterprise/auditor/$id"
            // setParams is applied inside apply before get() runs, so the merged params go with
            // the request.
            SabianOnlineHandler(context, url,
                object : SabianOnlineHandler.OnRequestListener {
                    override fun onBeforeLoad() {
                        data.postValue(state.loading())
                    }

                    override fun onSuccessLoad(response: String?) {
                        try {
                            // Gson returns null for a null or empty body, so the throw sends that
                            // case to the error branch rather than to a success with nothing in
                            // it.
                            val stockData = SabianUtilities.GetStandardGson()
                                .fromJson(
                                    response,
                                    Array<ProductAuditStock>::class.java
                                ) ?: throw IllegalStateException("Empty stock response")
                            val stockList = ArrayList<ProductAuditStock>()
                            // The list is filled on the IO dispatcher, and success is only posted
                            // after join(), so observers never receive a list that is still being
                            // filled.
                            val syncJob = defaultScope.launch(ioDispatcher) {
                                stockList.addAll(stockData)
                            }

                            defaultScope.launch(defaultDispatcher) {
                                syncJob.join()
                                data.postValue(state.success(StateData.Response(stockList)))
                            }
                        } catch (e: Exception) {
                            // Parse failures are reported with the exception status code, and the
                            // raw response is logged to help diagnose bad payloads.
                            data.postValue(
                                state.error(
                                    StateData.Response<ArrayList<ProductAuditStock>>(
                                        "Error loading data",
                                        "We've encountered a problem loading the stock items", e
                                    ).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)
                                )
                            )
                            SabianUtilities.WriteLog("The error exception is ${e.message}")
                            SabianUtilities.WriteLog("The server response is $response")
                            e.printStackTrace()
                        }
                    }

                    // Transport and server errors are passed through unchanged, with the status
                    // code from the handler.
                    override fun onErrorLoad(
                        title: String,
                        errorResponse: String,
                        statusCode: Int
                    ) {
                        data.postValue(
                            state.error(
                                StateData.Response(title, errorResponse, statusCode)
                            )
                        )
                    }
                }).apply { setParams(this@Loader.params) }.get()
        }

        /**
         * The status code -1 marks a missing connection, so it can be told apart from server-side
         * codes.
         */
        override fun loadOffline() {
            data.postValue(
                state.error(
                    StateData.Response(
                        context.getString(R.string.status_error_no_internet_title),
                        context.getString(R.string.status_error_no_internet_message),
                        -1
                    )
                )
            )
        }

    }

    /**
     * Unlike Loader, the target id is sent as a WarehouseID or FactoryID param, not in the URL.
     * action becomes an empty string when neither target is given. The caller's params are merged
     * last, and they override everything set here.
     */
    inner class Handler(
        params: HashMap<String, String>,
        val stock: ArrayList<ProductAuditStock>,
        val deletedStock: ArrayList<ProductAuditStock>? = null,
        private val warehouse: WareHouse? = null,
        private val factory: Factory? = null
    ) : SabianRepository.IDataSource {
        /**
         * This map is public and is changed again in loadOnline, where the serialized Stock and
         * DeleteStock keys are added.
         */
        val params: HashMap<String, String> = HashMap()

        init {
            if (warehouse != null) this.params["WarehouseID"] = warehouse.ID.toString()
            if (factory != null) this.params["FactoryID"] = factory.ID.toString()
            this.params["action"] =
                if (warehouse != null) "warehouse" else if (factory != null) "factory" else ""
            this.params["UserID"] = currentUser?.UserID.toString()
            this.params["CompanyID"] = currentUser?.companyID.toString()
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
            // creating is posted before serialization starts, so observers can show progress at
            // once.
            data.postValue(state.creating())
            val url: String = "https://backend.example/uwanjani/api/v1/enterprise/auditor"
            // Stock and DeleteStock are written after the init merge, so they replace any caller
            // entries with the same key names. The request coroutine below joins this job, so the
            // params are complete before the POST is built.
            val job = defaultScope.launch(ioDispatcher) {
                params["Stock"] = SabianUtilities.GetStandardGson().toJson(stock)
                if (deletedStock != null) {
                    params["DeleteStock"] = SabianUtilities.GetStandardGson().toJson(deletedStock)
                }
            }

            defaultScope.launch(defaultDispatcher) {
                job.join()
                SabianOnlineHandler(
                    context,
                    url,
                    object : SabianOnlineHandler.OnRequestListener {
                        override fun onBeforeLoad() {

                        }

                        override fun onSuccessLoad(response: String?) {
                            try {
                                // The body must be a JSON boolean. "true" leads to created, while
                                // "false", null or malformed JSON throws and posts an error.
                                val status = SabianUtilities.GetStandardGson()
                                    .fromJson(response, Boolean::class.java)
                                if (status != true) throw IllegalStateException("Submission was not accepted")
                                // The shared factory stock buffer is emptied only when the
                                // server accepts the submission.
                                FactoryStockHelper.stock.clear()
                                // created carries the locally submitted stock list, not data
                                // returned by the server.
                                data.postValue(state.created(StateData.Response(stock)))
                            } catch (e: Exception) {
                                data.postValue(
                                    state.error(
                                        StateData.Response<ArrayList<ProductAuditStock>>(
                                            "Internal Error",
                                            "Could not submit the data. Please try again",
                                            e
                                        ).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)
                                    )
                                )
                            }
                        }

                        override fun onErrorLoad(
                            title: String,
                            errorResponse: String,
                            statusCode: Int
                        ) {
                            data.postValue(
                                state.error(
                                    StateData.Response(title, errorResponse, statusCode)
                                )
                            )
                        }
                    }).apply { setParams(this@Handler.params) }.post()
            }

        }

        /**
         * creating and the error are posted one after the other with postValue, so if the main
         * thread has not run in between, observers only receive the error.
         */
        override fun loadOffline() {
            data.postValue(state.creating())
            data.postValue(
                state.error(
                    StateData.Response(
                        context.getString(R.string.status_error_no_internet_title),
                        context.getString(R.string.status_error_no_internet_message), -1
                    )
                )
            )
        }

    }

}
