/*
 * Fetches a warehouse's stock returns and submits new returns to a remote API, reporting each
 * stage through one observable stream. get builds a Loader and post builds a Handler; each checks
 * the network when load is called and then either sends the HTTP request or posts a no-internet
 * error at once. Both inner classes write into the shared data stream, wrapping results with the
 * shared state builder. Observers see a loading or creating value, then success, created or error.
 */
package com.nortatra.uwanjaniE.modules.warehouse.repositories

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateData.Response
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.warehouse.structures.WarehouseReturnData
import com.nortatra.uwanjaniE.structures.ProductStockReturn
import com.nortatra.uwanjaniE.structures.WareHouse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class WarehouseReturnRepository : SabianRepository {

    /**
     * Observers watch this stream for every result of get and post. postValue is used throughout,
     * so values can be delivered from coroutine and callback threads.
     */
    val data = StateLiveData<WarehouseReturnData>()

    /**
     * One builder is shared by every Loader and Handler this repository creates, so all emitted
     * values come from it.
     */
    private val state = StateData<WarehouseReturnData>()

    protected inner class Loader(private val warehouse:WareHouse, params:HashMap<String, String>) :
        SabianRepository.IDataSource {

        // The fixed keys are written first and the caller's map is merged after, so caller entries
        // with the same key replace UserID, CompanyID or action. With no current user, the safe
        // call yields null and toString stores the text "null".
        private val params = HashMap<String, String>()

        init {
            this.params["UserID"] = currentUser?.UserID.toString()
            this.params["CompanyID"] = currentUser?.companyID.toString()
            this.params["action"] = "returns";
            this.params.putAll(params)
        }

        // The network check runs once per load call, so connectivity changes after this point are
        // not rechecked.
        override fun load(context: Context) {
            if (SabianUtilities.IsNetworkOn(context))
                loadOnline()
            else
                loadOffline()
        }

        override fun loadOnline() {

            // Sends a GET to the path of the given warehouse ID, carrying the merged params.
            SabianOnlineHandler(
                context,
                "https://api.example/uwanjani/api/v1/enterprise/warehouse/${warehouse.ID}",
                object : SabianOnlineHandler.OnRequestListener {

                    override fun onBeforeLoad() {
                        data.postValue(state.loading())
                    }

                    override fun onSuccessLoad(response: String) {
                        try {
                            // This local data shadows the repository field, which is why the next
                            // line reaches the field through the qualified this.
                            val data = SabianUtilities.GetStandardGson().fromJson(response, WarehouseReturnData::class.java)
                            this@WarehouseReturnRepository.data.postValue(state.success(Response(data)))
                        } catch (e: Exception) {
                            // A response that fails to parse becomes an internal error with
                            // STATUS_CODE_EXCEPTION, and the raw response is logged for
                            // inspection.
                            this@WarehouseReturnRepository.data.postValue(
                                state.error(
                                    Response<WarehouseReturnData>(
                                            context.getString(R.string.status_error_internal_title),
                                            context.getString(R.string.status_error_internal_message),
                                            e
                                   ).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)
                                )
                            )
                            SabianUtilities.WriteLog("The error exception is ${e.message}")
                            SabianUtilities.WriteLog("The server response is $response")
                            e.printStackTrace()
                        }
                    }

                    override fun onErrorLoad(
                        title: String,
                        errorResponse: String,
                        statusCode: Int
                    ) {

                        // No local shadows data here, so this posts to the repository's stream.
                        data.postValue(
                            state.error(
                                Response(
                                title,
                                errorResponse,
                                statusCode
                            ))
                        )
                    }

                }
            ).setParams(params).get()
        }

        // Only an error is posted here, with no loading value before it, unlike Handler's offline
        // path.
        override fun loadOffline() {
            this@WarehouseReturnRepository.data.postValue(
                state.error(
                    Response(
                        context.getString(R.string.status_error_no_internet_title),
                        context.getString(R.string.status_error_no_internet_message),
                        NortatraConfig.STATUS_CODE_NO_RESPONSE
                    )
                )
            )
        }

    }

    protected inner class Handler(
        private val warehouse: WareHouse,
        params:HashMap<String, String>,
        val stock:ArrayList<ProductStockReturn>) : SabianRepository.IDataSource {
        /**
         * Holds action "return" and WarehouseID, then the caller's entries, which win on the same
         * key. The Stock entry is added later, in loadOnline.
         */
        val params = HashMap<String, String>()
        init {
            this.params["action"] = "return";
            this.params["WarehouseID"] = warehouse.ID.toString()
            this.params.putAll(params)
        }

        override fun load(context: Context) {
            if (SabianUtilities.IsNetworkOn(context))
                loadOnline()
            else
                loadOffline()
        }

        override fun loadOnline() {
            // Creating is posted before serialization starts, so observers can show progress while
            // the stock is converted.
            data.postValue(state.creating())
            // Serialize the stock on the IO dispatcher; the request waits for it
            val syncJob = defaultScope.launch(ioDispatcher){
                val s = SabianUtilities.GetStandardGson().toJson(stock)
                // The IO coroutine writes into this map. The join below orders this write before
                // setParams reads the map.
                this@Handler.params["Stock"] = s
            }
            defaultScope.launch(defaultDispatcher) {
                // Without this wait, the request could be built before the Stock key exists and
                // would be sent without the stock.
                syncJob.join()
                SabianOnlineHandler(context,
                    "https://api.example/uwanjani/api/v1/enterprise/warehouse",
                    object : SabianOnlineHandler.OnRequestListener {
                        // Left empty because the creating value was already posted before the
                        // coroutines started.
                        override fun onBeforeLoad() {

                        }

                        override fun onSuccessLoad(response: String) {
                            // The response body is not parsed. The result only echoes the
                            // submitted stock as currentStockReturns.
                            val data = WarehouseReturnData()
                            data.currentStockReturns = stock.toTypedArray()
                            this@WarehouseReturnRepository.data.postValue(
                                state.created(
                                    Response(data)
                                )
                            )
                        }

                        override fun onErrorLoad(
                            title: String,
                            errorResponse: String,
                            statusCode: Int
                        ) {
                            this@WarehouseReturnRepository.data.postValue(
                                state.error(
                                    Response(
                                        title,
                                        errorResponse,
                                        statusCode
                                    )
                                )
                            )
                        }

                    }).setParams(this@Handler.params).post()
            }

        }

        override fun loadOffline() {
            // Posts creating and then error, matching the order observers see on the online path.
            this@WarehouseReturnRepository.data.postValue(state.creating())
            this@WarehouseReturnRepository.data.postValue(
                state.error(
                    Response(
                        context.getString(R.string.status_error_no_internet_title),
                        context.getString(R.string.status_error_no_internet_message),
                        NortatraConfig.STATUS_CODE_NO_RESPONSE
                    )
                )
            )
        }

    }

    /**
     * The scope defaults to GlobalScope when none is passed. The superclass receives it and holds
     * the context used by get and post.
     */
    constructor(context: Context, scope: CoroutineScope = GlobalScope) : super(
        context,
        scope
    ) {

    }

    /**
     * Returns nothing; the outcome arrives only through data.
     */
    fun get(warehouse: WareHouse, params:HashMap<String, String>) {
       Loader(warehouse, params).load(context)
    }
    fun post(warehouse: WareHouse,
             stock:ArrayList<ProductStockReturn>,
             params:HashMap<String, String>) {
        // The request runs in coroutines, so this returns before the stock is sent. Results arrive
        // through data.
        Handler(warehouse,params, stock).load(context)
    }

}
