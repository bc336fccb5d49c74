/*
 * Fetches and submits stock transfers for a warehouse, reporting every outcome through one shared
 * LiveData. Calling get builds a Loader and calling post builds a Handler; each checks
 * connectivity on load and either sends a request or posts a no-internet error straight away. Both
 * write into the same data and build their values from the same state object, so observers see
 * loading or creating, then success, created or error, whichever operation is running. Request
 * parameters are assembled in each inner class's init, and caller-supplied entries are merged
 * last.
 */
package com.nortatra.uwanjaniE.modules.warehouse.repositories

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.warehouse.structures.WarehouseTransferData
import com.nortatra.uwanjaniE.structures.ProductStockTransfer
import com.nortatra.uwanjaniE.structures.WareHouse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class WarehouseTransferRepository(
        context: Context,
        scope: CoroutineScope = GlobalScope
) : SabianRepository(context, scope) {
    /**
     * Values are set with postValue, so callbacks and coroutines can publish from any thread.
     */
    val data = StateLiveData<WarehouseTransferData>()
    /**
     * One StateData builds the values for both Loader and Handler, so they share its status.
     */
    val state = StateData<WarehouseTransferData>()

    /**
     * A new Loader is built on each call, so parameters from earlier calls are never reused.
     */
    fun get(warehouse: WareHouse, params: HashMap<String,String>) {
        Loader(warehouse, params).load(context)
    }

    fun post(warehouse: WareHouse, stock: ArrayList<ProductStockTransfer>, params: HashMap<String,String>) {
        Handler(warehouse, params, stock).load(context)
    }

    protected inner class Loader(private val warehouse: WareHouse, params: HashMap<String,String>) : SabianRepository.IDataSource {
        private val params = HashMap<String,String>()

        init {
            // If currentUser is null, the safe call yields null and toString turns it into the
            // text "null", which is still sent.
            this.params["UserID"] = currentUser?.UserID.toString()
            this.params["CompanyID"] = currentUser?.companyID.toString()
            this.params["action"] = "transfers"
            // Caller parameters are merged last, so a caller key such as "action" replaces the
            // default value set above.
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
            SabianOnlineHandler(context,"https://apps.example/api/v1/enterprise/warehouse/${warehouse.ID}",
                    object : SabianOnlineHandler.OnRequestListener {
                        // Posts loading before the request goes out, so observers can show
                        // progress.
                        override fun onBeforeLoad() {
                            data.postValue(state.loading())
                        }

                        override fun onSuccessLoad(response: String) {
                            try {
                                // A malformed or mismatched response throws here and is reported
                                // as an error with STATUS_CODE_EXCEPTION; the raw response is also
                                // logged.
                                val stockData = SabianUtilities.GetStandardGson().fromJson(response, WarehouseTransferData::class.java)

                                data.postValue(state.success(StateData.Response(stockData)))
                            } catch (e: Exception) {
                                data.postValue(state.error(StateData.Response<WarehouseTransferData>(context.getString(R.string.status_error_internal_title),context.getString(R.string.status_error_internal_message),e).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))
                                SabianUtilities.WriteLog("The error exception is ${e.message}")
                                SabianUtilities.WriteLog("The server response is $response")
                                e.printStackTrace()
                            }
                        }

                        override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                            data.postValue(state.error(StateData.Response(title, errorResponse, statusCode)))
                        }

                    }).setParams(params).get()
        }

        /**
         * No request is attempted; observers receive the no-internet error with
         * STATUS_CODE_NO_RESPONSE.
         */
        override fun loadOffline() {
            data.postValue(state.error(StateData.Response(context.getString(R.string.status_error_no_internet_title),context.getString(R.string.status_error_no_internet_message),NortatraConfig.STATUS_CODE_NO_RESPONSE)))
        }

    }

    protected inner class Handler(
            private val warehouse: WareHouse,
            params: HashMap<String,String>,
            val stock: ArrayList<ProductStockTransfer>
    ) : SabianRepository.IDataSource {
        val params = HashMap<String,String>()

        /**
         * Unlike Loader, no UserID or CompanyID is added; callers can still override "action" and
         * "WarehouseID" because their parameters are merged last.
         */
        init {
            this.params["action"] = "transfer"
            this.params["WarehouseID"] = warehouse.ID.toString()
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
            // Posts creating before the coroutines start, so observers see it even while
            // serialisation is still running.
            data.postValue(state.creating())

            // Serialise the stock on the IO dispatcher before the request is sent
            val syncJob = defaultScope.launch(ioDispatcher) {
                params["Stock"] = SabianUtilities.GetStandardGson().toJson(stock)
            }

            // The request coroutine waits on syncJob, so "Stock" is already in params when
            // setParams runs; without the join the body could be sent without the stock.
            defaultScope.launch(defaultDispatcher) {
                syncJob.join()
                SabianOnlineHandler(context,"https://apps.example/api/v1/enterprise/warehouse",
                        object : SabianOnlineHandler.OnRequestListener {
                            override fun onBeforeLoad() {

                            }

                            // The response body is ignored; the result is built from the local
                            // stock list that was sent.
                            override fun onSuccessLoad(response: String) {
                                val transferData = WarehouseTransferData()
                                transferData.transfers = stock.toTypedArray()
                                transferData.let {
                                    data.postValue(state.created(StateData.Response(it)))
                                }
                            }

                            override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                                data.postValue(state.error(StateData.Response(title, errorResponse, statusCode)))
                            }

                        }).setParams(params).post()
            }
        }

        override fun loadOffline() {
            // Posts creating and then the error at once, so offline observers see the same opening
            // state as an online submit.
            data.postValue(state.creating())

            data.postValue(state.error(StateData.Response(context.getString(R.string.status_error_no_internet_title),context.getString(R.string.status_error_no_internet_message),NortatraConfig.STATUS_CODE_NO_RESPONSE)))
        }

    }
}
