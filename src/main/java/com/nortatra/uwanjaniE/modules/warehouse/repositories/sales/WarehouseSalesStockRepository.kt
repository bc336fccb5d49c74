/*
 * Fetches a sales person's warehouse stock and submits stock issues, reporting each stage through
 * the single observable `data` holder. `get` builds a Loader and `post` builds a Handler, and each
 * picks its online or offline path from the network status when it is called. An online load
 * parses the server JSON on an IO coroutine and saves the issues through the stock manager. A
 * second coroutine then joins that job and posts success or error. An offline load rebuilds the
 * data from the locally saved stock, while an offline post only reports a no-internet error.
 */
package com.nortatra.uwanjaniE.modules.warehouse.repositories.sales

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.warehouse.structures.WarehouseSalesData
import com.nortatra.uwanjaniE.structures.ProductStockIssue
import com.nortatra.uwanjaniE.structures.SalesPerson
import com.nortatra.uwanjaniE.utilities.ProductStockManager
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * The stock manager defaults to one built from the same context; online loads write to it and
 * offline loads read from it.
 */
class WarehouseSalesStockRepository(context: Context,
                                               private val stockManager: ProductStockManager  = ProductStockManager(context))
    : SabianRepository(context) {
    //region PROPERTY VARIABLES
    var data = StateLiveData<WarehouseSalesData>()
        /**
         * Observers can only read this; the inner Loader and Handler post every status to it.
         */
        private set
    /**
     * One shared builder produces every loading, creating, success and error status posted by both
     * inner classes.
     */
    private var state = StateData<WarehouseSalesData>()
    //endregion

    //region PUBLIC FUNCTIONS
    fun get(salesPerson: SalesPerson, params: HashMap<String, String>) {
        // A new Loader is made per call, so parameters from one request never carry over to the
        // next.
        Loader(salesPerson, params).load(context)
    }

    /**
     * Requests server to store this warehouse stock
     */
    fun post(salesPerson: SalesPerson, stock: ArrayList<ProductStockIssue>, params: HashMap<String, String>) {
        Handler(salesPerson, params, stock).load(context)
    }
    //endregion

    //region INTERNAL CLASSES
    protected inner class Loader(val salesPerson: SalesPerson, params: HashMap<String, String>) : IDataSource {
        //region PROPERTY VARIABLES
        private val params = HashMap<String, String>()
        //endregion

        //region CONSTRUCTORS
        init {
            // Defaults are set first and the caller's params are merged last, so a caller key such
            // as "action" overrides them. A null currentUser yields the text "null".
            this.params["UserID"] = currentUser?.UserID.toString()
            this.params["CompanyID"] = currentUser?.companyID.toString()
            this.params["action"] = "sales"
            this.params.putAll(params)
        }
        //endregion

        //region INHERITED FUNCTIONS

        override fun load(context: Context) {
            // The network check decides the path once, at load time; a connection dropped later
            // surfaces through onErrorLoad instead.
            if(SabianUtilities.IsNetworkOn(context)) loadOnline() else loadOffline()
        }

        /**
         * Loads the sales person's stock from the server ( online )
         */
        override fun loadOnline() {
            // The sales person's UserID forms the last path segment, and the merged params go with
            // the GET below.
            val client = SabianOnlineHandler(context, "https://warehouse-api.example/uwanjani/api/v1/enterprise/warehouse/${salesPerson.UserID}",
                    object : SabianOnlineHandler.OnRequestListener {
                        override fun onBeforeLoad() {
                            data.postValue(state.loading())
                        }

                        override fun onSuccessLoad(response: String) {
                            try {
                                // lateinit because the value is set inside the coroutine; it is
                                // only read after the join, and only when no error was captured.
                                lateinit var stockData: WarehouseSalesData
                                var error: Throwable? = null
                                // Parsing and syncing run on IO, and any exception is stored in
                                // `error` rather than thrown. The follow-up coroutine then chooses
                                // between the error and success status.
                                val syncJob = defaultScope.launch(ioDispatcher) {
                                    try {
                                        stockData = SabianUtilities.GetStandardGson()
                                                .fromJson(response, WarehouseSalesData::class.java)
                                        sync(stockData)
                                    } catch (e: Exception) {
                                        error = e
                                    }
                                }
                                // Waits for the sync job so success is posted only after the
                                // issues are stored locally. Parse failures never reach the outer
                                // catch, which only covers launching.
                                defaultScope.launch(defaultDispatcher) {
                                    syncJob.join()
                                    if (error != null) data.postValue(state.error(StateData.Response<WarehouseSalesData>(context.getString(R.string.status_error_internal_title),
                                            context.getString(R.string.status_error_internal_message), error!!)
                                            .setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))
                                    else data.postValue(state.success(StateData.Response(stockData)))
                                }
                            } catch (e: Exception) {
                                data.postValue(state.error(StateData.Response<WarehouseSalesData>(context.getString(R.string.status_error_internal_title),
                                        context.getString(R.string.status_error_internal_message), e).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))
                                SabianUtilities.WriteLog("The error exception is ${e.message}")
                                SabianUtilities.WriteLog("The server response is $response")
                                e.printStackTrace()
                            }
                        }

                        // Server failures pass title, body and status code through unchanged.
                        override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                            data.postValue(state.error(StateData.Response(title, errorResponse, statusCode)))
                        }
                    })
            client.setParams(params).get()
        }

        /**
         * The parameter shadows the repository's `data` field. Null issues store an empty list
         * under the "user" key for this sales person. Each issue's sku then gets getPriceFor
         * called with the same sales person.
         */
        fun sync(data: WarehouseSalesData) {
            val existingStock = data.issues?.toList() ?: emptyList<ProductStockIssue>()
            stockManager.storeAll(existingStock, "user", salesPerson.UserID)
            data.issues?.forEach {
                it.sku.getPriceFor(salesPerson)
            }
        }

        /**
         * Loads the sales person's stock from the offline database ( offline )
         */
        override fun loadOffline() {
            // Loading is posted before the database work starts, so observers see it first.
            data.postLoading()
            var error: Throwable? = null
            // Returns null on failure with `error` set; the launcher checks `error` before using
            // `!!` on the result.
            val databaseJob = defaultScope.async(ioDispatcher) {
                var stockData: WarehouseSalesData? = null
                try {
                    stockData = WarehouseSalesData()
                    // Each stored record is wrapped in a ProductStockIssue to rebuild the same
                    // shape the online path produces.
                    val localData = stockManager.getAll("user", salesPerson.UserID).map { ProductStockIssue(it) }
                    stockData.issues = localData.toTypedArray()
                } catch (e: Exception) {
                    error = e
                    stockData = null
                }
                return@async stockData

            }
            defaultScope.launch(defaultDispatcher) {
                // Suspends until the database read finishes, so `error` is final by the time it is
                // checked.
                val stockData = databaseJob.await()
                if (error != null) {
                    data.postValue(state.error(StateData.Response<WarehouseSalesData>(context.getString(R.string.status_error_internal_title),
                            context.getString(R.string.status_error_internal_message), error!!)
                            .setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))
                    error!!.printStackTrace()
                    SabianUtilities.WriteLog("Error ${error!!.message}")
                } else data.postSuccess(StateData.Response(stockData!!))
            }
        }
        //endregion
    }

    protected inner class Handler: IDataSource {
        //region PROPERTY VARIABLES
        private val salesPerson: SalesPerson
        /**
         * Holds the SalesID, UserID, CompanyID and action defaults plus the caller's params, and
         * later gains the serialized "Stock" entry.
         */
        val params = HashMap<String, String>()
        val stock: ArrayList<ProductStockIssue>
        //endregion


        //region CONSTRUCTORS

        constructor(
                salesPerson: SalesPerson,
                params: HashMap<String, String>,
                stock: ArrayList<ProductStockIssue>
        ) : super() {
            this.salesPerson = salesPerson
            this.stock = stock
            // SalesID is the person receiving the stock, while UserID is the logged-in user;
            // caller params can still override either.
            this.params["SalesID"] = salesPerson.UserID.toString()
            this.params["UserID"] = currentUser?.UserID.toString()
            this.params["CompanyID"] = currentUser?.companyID.toString()
            this.params["action"] = "salesIssue"
            this.params.putAll(params)
        }
        //endregion


        //region INHERITED FUNCTIONS

        override fun load(context: Context) {
            if(SabianUtilities.IsNetworkOn(context)) loadOnline() else loadOffline()
        }

        override fun loadOnline() {
            // Creating is posted before serialization so observers see progress immediately.
            data.postValue(state.creating())
            val job = defaultScope.launch(ioDispatcher) {
                // The stock list is turned into one JSON string under "Stock", and the request
                // below is built only after this job joins.
                params["Stock"] = SabianUtilities.GetStandardGson().toJson(stock)
            }
            defaultScope.launch(defaultDispatcher) {
                job.join()
                val client = SabianOnlineHandler(context, "https://warehouse-api.example/uwanjani/api/v1/enterprise/warehouse",
                        object : SabianOnlineHandler.OnRequestListener {
                            override fun onSuccessLoad(response: String) {
                                // The response body is not parsed; the success payload echoes the
                                // submitted stock. The qualified `this@` is needed because this
                                // local shadows the field.
                                val data = WarehouseSalesData()
                                data.issues = stock.toTypedArray()
                                this@WarehouseSalesStockRepository.data.postValue(state.created(StateData.Response(data)))
                            }

                            override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                                this@WarehouseSalesStockRepository.data.postValue(state.error(StateData.Response(title, errorResponse, statusCode)))
                            }

                            // Empty because the creating status was already posted before the
                            // request.
                            override fun onBeforeLoad() {
                            }
                        })
                // Sends the merged params, including the serialized stock, as a POST.
                client.setParams(params).post()
            }
        }

        override fun loadOffline() {
            // Without a connection nothing is queued: creating is posted and then immediately
            // replaced by a no-internet error carrying STATUS_CODE_NO_RESPONSE.
            data.postValue(state.creating())
            data.postValue(state.error(StateData.Response(context.getString(R.string.status_error_no_internet_title), context.getString(R.string.status_error_no_internet_message), NortatraConfig.STATUS_CODE_NO_RESPONSE)))
        }
        //endregion
    }
    //endregion
}
