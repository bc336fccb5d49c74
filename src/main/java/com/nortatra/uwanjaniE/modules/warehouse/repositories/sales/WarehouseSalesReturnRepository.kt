/*
 * Fetches a sales person's sales returns from the warehouse API and submits new returns to it,
 * reporting each stage through the shared data live data. get builds a Loader and post builds a
 * Handler; each fills a params map from the current user and the caller, checks the network, then
 * either calls the server or posts a no-internet error. On load, the response is parsed and each
 * returned SKU is priced on the IO dispatcher, and a second coroutine waits for that job before
 * posting success or error. On post, the stock is serialized to JSON first, and on success the
 * submitted stock is published back as the created result.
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
import com.nortatra.uwanjaniE.modules.warehouse.structures.WarehouseSalesReturnData
import com.nortatra.uwanjaniE.structures.ProductStockReturn
import com.nortatra.uwanjaniE.structures.SalesPerson

import kotlinx.coroutines.launch

open class WarehouseSalesReturnRepository(context: Context) : SabianRepository(context) {

    /**
     * Observers read every loading, creating, success, created and error state from this one
     * stream, whether it came from get or post.
     */
    val data: StateLiveData<WarehouseSalesReturnData> = StateLiveData()

    /**
     * One builder shared by both requests; it turns each Response into the state that is posted to
     * data.
     */
    private val state: StateData<WarehouseSalesReturnData> = StateData()

    /**
     * Reads returns for one sales person, whose UserID goes into the request path rather than the
     * params.
     */
    protected inner class Loader(private val salesPerson: SalesPerson, params: HashMap<String, String>): IDataSource {

        private val params: HashMap<String, String> = HashMap()

        init {
            this.params["UserID"] = currentUser?.UserID.toString()
            this.params["CompanyID"] = currentUser?.companyID.toString()
            this.params["action"] = "salesReturns"
            // Caller params go in last, so any key they share with the defaults wins, e.g. passing
            // action=other replaces salesReturns. If currentUser is null, UserID and CompanyID are
            // sent as the text "null".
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
            SabianOnlineHandler(context, "https://api.example/api/v1/enterprise/warehouse/${salesPerson.UserID}", object : SabianOnlineHandler.OnRequestListener {
                override fun onBeforeLoad() {
                    data.postValue(state.loading())
                }

                override fun onSuccessLoad(response: String?) {
                    try {
                        lateinit var stockData: WarehouseSalesReturnData
                        var error: Throwable? = null
                        // Parse and price the returns off the main thread, then publish once done
                        defaultScope.launch (ioDispatcher) {
                            try {
                                SabianUtilities.GetStandardGson().fromJson(response, WarehouseSalesReturnData::class.java).also {
                                    stockData = it
                                    sync(it)
                                }
                            } catch (exception: Exception) {
                                error = exception
                            }
                        }.also { exceptionalSyncer ->
                            defaultScope.launch(defaultDispatcher) {
                                // Waits for the parse job, so error and stockData are read only
                                // after it has written them; if error is still null, stockData was
                                // set before sync ran.
                                exceptionalSyncer.join()
                                error
                                    ?.also {
                                        data.postValue(state.error(StateData.Response<WarehouseSalesReturnData>(
                                            context.getString(R.string.status_error_internal_title),
                                            context.getString(R.string.status_error_internal_message),
                                            it
                                        ).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))
                                    } ?: kotlin.run {
                                    data.postValue(state.success(StateData.Response(stockData)))
                                }
                            }
                        }
                    } catch (e: Exception) {
                        data.postValue(state.error(StateData.Response<WarehouseSalesReturnData>(
                            context.getString(R.string.status_error_internal_title),
                            context.getString(R.string.status_error_internal_message),
                            e
                        ).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))
                        SabianUtilities.WriteLog("The error exception is " + e.message)
                        SabianUtilities.WriteLog("The server response is " + response)
                        e.printStackTrace()
                    }
                }

                override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                    data.postValue(state.error(StateData.Response(title, errorResponse, statusCode)))
                }
            }).setParams(params).get()
        }

        // Resolves the price of each returned SKU for the sales person
        fun sync(data: WarehouseSalesReturnData) {
            // The parameter shadows the repository's data field here. A null currentStockReturns
            // skips pricing, and the parsed object is still posted as success.
            data.currentStockReturns?.onEach { psr ->
                psr.sku.getPriceFor(salesPerson)
            }
        }

        override fun loadOffline() {
            data.postValue(
                state.error(
                    StateData.Response(
                        context.getString(R.string.status_error_no_internet_title),
                    context.getString(R.string.status_error_no_internet_message),
                    NortatraConfig.STATUS_CODE_NO_RESPONSE)
                )
            )
        }
    }

    fun get(salesPerson: SalesPerson, params: HashMap<String, String> ) {
        Loader(salesPerson, params).load(context)
    }

    /**
     * Submits a list of returned stock for one sales person, whose UserID goes in as SalesID.
     */
    protected inner class Handler(private val salesPerson: SalesPerson, params: HashMap<String, String>, private val stock: ArrayList<ProductStockReturn>): IDataSource {

        private val params: HashMap<String, String> = HashMap()

        init {
            this.params["SalesID"] = salesPerson.UserID.toString()
            this.params["UserID"] = currentUser?.UserID.toString()
            this.params["CompanyID"] = currentUser?.companyID.toString()
            this.params["action"] = "salesReturns"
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
            // Posted before the JSON is built, so observers see creating while serialization and
            // the request are in progress.
            data.postValue(state.creating())
            // Serialize the stock off the main thread before posting it
            defaultScope.launch(ioDispatcher) {
                this@Handler.params["Stock"] = SabianUtilities.GetStandardGson().toJson(stock)
            }.also { syncer ->
                defaultScope.launch(defaultDispatcher) {
                    // The Stock param is added to this map by the job above, so the request must
                    // not be built until that job ends.
                    syncer.join()
                    SabianOnlineHandler(context, "https://api.example/api/v1/enterprise/warehouse", object : SabianOnlineHandler.OnRequestListener {
                        override fun onBeforeLoad() {

                        }

                        override fun onSuccessLoad(response: String?) {
                            // This local shadows the repository field, which is why the next line
                            // names the outer data explicitly.
                            val data = WarehouseSalesReturnData().apply {
                                // The response body is not read; the created result is the same
                                // stock that was sent.
                                this.currentStockReturns = stock.toTypedArray()
                            }
                            this@WarehouseSalesReturnRepository.data.postValue(state.created(StateData.Response(data)))
                        }

                        override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                            data.postValue(state.error(StateData.Response(title, errorResponse, statusCode)))
                        }
                    }).setParams(params).post()
                }
            }
        }

        override fun loadOffline() {
            // Posts creating then error, so offline posting goes through the same states as an
            // online failure.
            data.postValue(state.creating())
            data.postValue(
                state.error(
                    StateData.Response(
                        context.getString(R.string.status_error_no_internet_title),
                        context.getString(R.string.status_error_no_internet_message),
                        NortatraConfig.STATUS_CODE_NO_RESPONSE)
                )
            )
        }
    }

    /**
     * Params passed here are merged after SalesID, UserID, CompanyID and action, so they can
     * override those.
     */
    fun post(salesPerson: SalesPerson, stock: ArrayList<ProductStockReturn>, params: HashMap<String, String>) {
        Handler(salesPerson, params, stock).load(context)
    }

}
