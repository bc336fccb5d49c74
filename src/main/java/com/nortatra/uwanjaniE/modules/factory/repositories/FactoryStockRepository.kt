/*
 * Sends a list of factory product stock to a server and reports progress through one shared
 * live-data stream. A call to post builds a Handler, which checks connectivity and picks the
 * online or offline path. The online path turns the stock into JSON on the IO dispatcher, waits
 * for that job, then posts the params to a fixed endpoint. Each path first emits a creating state,
 * then either a created state carrying the sent stock or an error state, all through data.
 */
package com.nortatra.uwanjaniE.modules.factory.repositories

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.structures.ProductStock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class FactoryStockRepository (
    app: Context,
    scope: CoroutineScope = GlobalScope
): SabianRepository(app, scope) {

    val data: StateLiveData<ArrayList<ProductStock>> = StateLiveData()

    protected var state = StateData<ArrayList<ProductStock>>()

    open fun post (stock: ArrayList<ProductStock>, params: HashMap<String, String>){
        Handler(params, stock).load(context)
    }

    inner class Handler (params: HashMap<String, String>, private val stock: ArrayList<ProductStock>): SabianRepository.IDataSource{
        /**
         * Copies the caller's map so that adding the "stock" key later does not change it.
         */
        private val params = HashMap<String, String>()

        init {
            this.params.putAll(params)
        }

        override fun load(context: Context) {
            if (SabianUtilities.IsNetworkOn(context))
                loadOnline()
            else loadOffline()
        }

        override fun loadOnline() {
            data.postValue(state.creating())

            val syncJob = defaultScope.launch(ioDispatcher){
                val s = SabianUtilities.GetStandardGson().toJson(stock)
                params["stock"] = s
            }

            defaultScope.launch (defaultDispatcher) {
                // Waits for the JSON step so that params already holds the "stock" entry before
                // the request is built.
                syncJob.join()

                SabianOnlineHandler(context, "https://apps.example/api/v1/enterprise/factory", object: SabianOnlineHandler.OnRequestListener {

                    override fun onBeforeLoad() {

                    }

                    override fun onSuccessLoad(response: String) {

                        // The response text is ignored; the created state reports the stock that
                        // was sent.
                        data.postValue(state.created(StateData.Response(stock)))
                    }

                    override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                        data.postValue(state.error(StateData.Response(title, errorResponse, statusCode)))
                    }
                }).setParams(params).post()
            }
        }

        override fun loadOffline() {
            data.postValue(state.creating())

            // With no network nothing is sent, and -1 is used as the status code because no
            // request was made.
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
