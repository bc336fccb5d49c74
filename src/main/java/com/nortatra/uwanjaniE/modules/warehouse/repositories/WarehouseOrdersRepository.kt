/*
 * Sends a list of stock orders to the warehouse endpoint as a POST and reports progress through
 * `data`. `post` creates a `Handler`, which posts a creating state. When offline it then posts an
 * error at once. When online it serializes the stock to JSON on the IO dispatcher, and the request
 * coroutine waits for that before sending. The shared `state` builder produces each creating,
 * created or error value. Success echoes the submitted list rather than anything parsed from the
 * response.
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
import com.nortatra.uwanjaniE.structures.ProductStockOrder

import kotlinx.coroutines.launch

open class WarehouseOrdersRepository(context: Context) : SabianRepository(context) {
    val data: StateLiveData<ArrayList<ProductStockOrder>> =
        StateLiveData<ArrayList<ProductStockOrder>>()
    val state: StateData<ArrayList<ProductStockOrder>> =
        StateData<ArrayList<ProductStockOrder>>()


    /**
     * @param params Parameters to include in this request
     * @param stock the stock orders to send
     * */
    fun post(stock: ArrayList<ProductStockOrder>, params: HashMap<String, String>) {
        // A new Handler is created per call; results arrive through data, not as a return value.
        Handler(params, stock).load(context)
    }

    inner class Handler(
        params: HashMap<String, String>,
        private val stock: ArrayList<ProductStockOrder>
    ) : IDataSource {
        /**
         * Request parameters: action defaults to order and caller values may replace it; the stock
         * key is added later in loadOnline.
         */
        private val params = HashMap<String, String>()

        init {
            //This comes first so that any other value can override this one should that be needed
            this.params["action"] = "order"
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
            // Posted before serialization starts, so observers see creating even though
            // onBeforeLoad below does nothing.
            data.postValue(state.creating())

            // Serialize the stock off the main thread before posting
            val jobAsync = defaultScope.launch(ioDispatcher) {
                // Written after init, so this JSON replaces any stock key the caller passed.
                params["stock"] = SabianUtilities.GetStandardGson().toJson(stock)
            }

            defaultScope.launch(defaultDispatcher) {
                // Waits for the stock JSON so that setParams below always includes it.
                jobAsync.join()
                SabianOnlineHandler(
                    context,
                    "https://warehouse.example/api/v1/enterprise/warehouse",
                    object : SabianOnlineHandler.OnRequestListener {
                        override fun onBeforeLoad() {
                        }

                        override fun onSuccessLoad(response: String?) {
                            // The response body is ignored; the created state carries the same
                            // stock list that was sent.
                            data.postValue(
                                state.created(
                                    StateData.Response(
                                        stock
                                    )
                                )
                            )
                        }

                        override fun onErrorLoad(
                            title: String,
                            errorResponse: String,
                            statusCode: Int
                        ) {
                            // The server title, message and status code are passed through as
                            // given.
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
            // Creating is posted first, so observers see the same creating-then-result sequence as
            // an online attempt.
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
