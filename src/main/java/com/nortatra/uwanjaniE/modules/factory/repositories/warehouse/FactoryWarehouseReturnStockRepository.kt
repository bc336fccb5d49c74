/*
 * Sends confirmed warehouse stock returns to the factory API and fetches a warehouse's existing
 * returns, publishing every status change through one StateLiveData. post creates a Handler and
 * get creates a Loader. Each checks connectivity when load runs and either makes the online
 * request or posts a "No connection" error. Both write to the same data and state, so an observer
 * receives results from either operation. In each, the init block writes the fixed request keys
 * first and then the caller's map, so a caller key such as "action" replaces the fixed value.
 */
package com.nortatra.uwanjaniE.modules.factory.repositories.warehouse

import android.content.Context

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.factory.helpers.FactoryStockHelper
import com.nortatra.uwanjaniE.structures.ProductStockReturn
import com.nortatra.uwanjaniE.structures.WareHouse

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.nortatra.uwanjani.helpers.NortatraConfig

open class FactoryWarehouseReturnStockRepository(
     context: Context,
    scope: CoroutineScope = GlobalScope
) : SabianRepository(context, scope) {

    /**
     * Shared by post and get; the submit path posts creating/created states while the fetch path
     * posts loading/success, which is how observers can tell them apart.
     */
    val data = StateLiveData<ArrayList<ProductStockReturn>>()
    /**
     * A single StateData reused by every call; each post wraps the next value with its status.
     */
    protected var state: StateData<ArrayList<ProductStockReturn>> = StateData()


    /**
     * When deletedStock is null, no DeleteStock key is sent.
     */
    open fun post(
        params: HashMap<String, String>,
        warehouse: WareHouse,
        stock: ArrayList<ProductStockReturn>,
        deletedStock: ArrayList<ProductStockReturn>? = null
    ) {
        Handler(
            params,
            warehouse,
            stock, deletedStock
        ).load(context)
    }

    protected open inner class Handler(
        params: HashMap<String, String>,
        private val warehouse: WareHouse,
        val stock: ArrayList<ProductStockReturn>,
        val deletedStock: ArrayList<ProductStockReturn>? = null
    ) : IDataSource {
        private val params: HashMap<String, String> = HashMap()

        /**
         * If currentUser is null, the string templates produce the text "null" for UserID and
         * CompanyID rather than omitting the keys.
         */
        init {
            this.params["WarehouseID"] = "${warehouse.ID}"
            this.params["UserID"] = "${currentUser?.UserID}"
            this.params["CompanyID"] = "${currentUser?.companyID}"
            this.params["action"] = "confirmReturn"
            this.params.putAll(params)
        }

        /**
         * Connectivity is checked once, when load is called; it is not checked again during the
         * request.
         */
        override fun load(context: Context) {
            if (SabianUtilities.IsNetworkOn(context))
                loadOnline()
            else
                loadOffline()
        }

        override fun loadOnline() {
            // Posted before serialization starts, so observers can show progress while the JSON is
            // built.
            data.postValue(state.creating())
            // Serialize the stock into the request params before posting
            val init = defaultScope.launch(ioDispatcher) {
                params["Stock"] = SabianUtilities.GetStandardGson().toJson(stock)
                deletedStock?.let {
                    params["DeleteStock"] = SabianUtilities.GetStandardGson().toJson(it)
                }
            }
            // Joining init guarantees that Stock and DeleteStock are in params before setParams
            // copies them; without the join, the request could be sent without the serialized
            // stock.
            defaultScope.launch(defaultDispatcher) {
                init.join()
                SabianOnlineHandler(
                    context,
                    "https://apps.example/api/v1/enterprise/factory",
                    object : SabianOnlineHandler.OnRequestListener {
                        override fun onBeforeLoad() {}

                        override fun onSuccessLoad(response: String?) {
                            // Once the server accepts the returns, the shared
                            // FactoryStockHelper.stock is emptied. The created state then carries
                            // the list that was submitted, not the response body, which is
                            // ignored.
                            FactoryStockHelper.stock.clear()
                            data.postValue(state.created(StateData.Response(stock)))

                        }

                        override fun onErrorLoad(
                            title: String,
                            errorResponse: String,
                            statusCode: Int
                        ) {
                            // The handler's title, body and status code are passed through
                            // unchanged.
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

                    }).setParams(params).post()
            }
        }

        override fun loadOffline() {
            // The offline path posts creating immediately followed by an error, so observers see
            // the attempt end at once.
            data.postValue(state.creating())

            // Status -1 marks the no-connection case, as distinct from a server status code.
            data.postValue(
                state.error(
                    StateData.Response(
                        "No connection",
                        "Please connect to the internet and try again",
                        -1
                    )
                )
            )
        }
    }

    open fun get(warehouse: WareHouse, params: HashMap<String, String>) {
        Loader(
            warehouse,
            params
        )
            .load(context)
    }


    protected open inner class Loader(
        private val warehouse: WareHouse,
        params: HashMap<String, String>
    ) :
        IDataSource {
        private val params =
            HashMap<String, String>()

        init {
            this.params["WarehouseID"] = "${warehouse.ID}"
            this.params["UserID"] = "${currentUser?.UserID}"
            this.params["CompanyID"] = "${currentUser?.companyID}"
            // The fixed action here is "warehouseReturns"; the same key order as in Handler lets
            // caller params override it.
            this.params["action"] = "warehouseReturns"
            this.params.putAll(params)
        }

        override fun load(context: Context) {
            if (SabianUtilities.IsNetworkOn(context))
                loadOnline()
            else
                loadOffline()
        }

        override fun loadOnline() {
            // The warehouse ID is placed in the URL path as well as in the WarehouseID parameter.
            val url = "https://apps.example/api/v1/enterprise/factory/${warehouse.ID}"
            SabianOnlineHandler(
                context,
                url,
                object : SabianOnlineHandler.OnRequestListener {
                    // Unlike Handler, the loading state is only posted once the network handler
                    // signals that it is about to load.
                    override fun onBeforeLoad() {
                        data.postValue(state.loading())

                    }

                    override fun onSuccessLoad(response: String?) {
                        try {
                            // Gson returns null for a null or empty response, so the throw routes
                            // that case into the Internal Error branch below. Malformed JSON
                            // throws and lands there too.
                            val psrs = SabianUtilities.GetStandardGson()
                                .fromJson(response, Array<ProductStockReturn>::class.java) ?: throw IllegalStateException("Empty stock response")
                            val stock = arrayListOf<ProductStockReturn>()
                            // The array is copied into a mutable list on the IO dispatcher. The
                            // second coroutine joins it so that success is published only with the
                            // full list. The surrounding try covers only parsing, not work inside
                            // these coroutines.
                            val init = defaultScope.launch(ioDispatcher) {
                                stock.addAll(psrs)
                            }
                            defaultScope.launch(defaultDispatcher) {
                                init.join()
                                data.postValue(state.success(StateData.Response(stock)))
                            }
                        } catch (e: Exception) {
                            // The caught exception is attached to the response, and the status
                            // code is set to the configured exception code instead of an HTTP
                            // status.
                            data.postValue(
                                state.error(
                                    StateData.Response<ArrayList<ProductStockReturn>>(
                                        "Internal Error",
                                        "Could not load the data. Please try again",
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
                                StateData.Response(
                                    title,
                                    errorResponse,
                                    statusCode
                                )
                            )
                        )
                    }
                }
            ).setParams(params)
                .get()
        }

        /**
         * No loading state is posted first; only the error is sent.
         */
        override fun loadOffline() {
            data.postValue(
                state.error(
                    StateData.Response(
                        "No connection",
                        "Please connect to the internet and try again",
                        -1
                    )
                )
            )
        }
    }
}
