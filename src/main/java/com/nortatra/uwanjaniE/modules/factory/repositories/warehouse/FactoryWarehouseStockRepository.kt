/*
 * Submits stock issued from a warehouse and fetches a warehouse's stock from a remote service,
 * reporting every outcome through one shared StateLiveData. post builds a Handler and get builds a
 * Loader. Each merges warehouse and current-user identifiers with the caller's params, then takes
 * the online or offline path depending on the network check. Both post to the same data object
 * through the same state instance, so observers see submit and load states on one stream.
 */
package com.nortatra.uwanjaniE.modules.factory.repositories.warehouse

import android.content.Context

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.factory.helpers.FactoryStockHelper
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.structures.WareHouse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.nortatra.uwanjani.helpers.NortatraConfig

/**
 * The class, post, get and both inner request classes are open, so a subclass can replace either
 * request flow.
 */
open class FactoryWarehouseStockRepository (context: Context, scope: CoroutineScope = GlobalScope) :
    SabianRepository(context, scope){
    val data = StateLiveData<ArrayList<ProductStock>>()
    protected var state = StateData<ArrayList<ProductStock>>()

    open fun post(params: HashMap<String,String>, warehouse: WareHouse, stock: ArrayList<ProductStock>, deletedStock: ArrayList<ProductStock>? = null){
        Handler(params, warehouse, stock, deletedStock).load(context)
    }

    protected open inner class Handler(params:HashMap<String,String>, warehouse: WareHouse, stock: ArrayList<ProductStock>, deletedStock: ArrayList<ProductStock>? = null) :
        IDataSource{
        /**
         * Starts empty. init writes the defaults first and then putAll merges the caller's map, so
         * caller keys win: passing "action" replaces "issue".
         */
        var params = HashMap<String,String>()
        var deletedStock: ArrayList<ProductStock>? = deletedStock
        var stock: ArrayList<ProductStock> = stock
        private var warehouse: WareHouse = warehouse

        init {
            this.params["WarehouseID"] = warehouse.ID.toString()
            // When currentUser is null, the safe call gives null and toString() turns it into the
            // text "null", which is what gets sent.
            this.params["UserID"] = currentUser?.UserID.toString()
            this.params["CompanyID"] = currentUser?.companyID.toString()
            this.params["action"] = "issue"
            this.params.putAll(params)
            // Inside init, params is the constructor argument, so only the caller's keys are
            // logged, not the merged map.
            SabianUtilities.WriteLog("Submitting these params buddy ${SabianUtilities.GetStandardGson().toJson(params)}")
        }

        override fun load(context: Context) {
            if(SabianUtilities.IsNetworkOn(context)) loadOnline() else loadOffline()
        }

        override fun loadOnline() {
            // The creating state is posted at once, before serialization starts, so observers
            // react even while the JSON is still being built.
            data.postValue(state.creating())
            // Serialize the stock lists into the request params on the IO dispatcher before submitting
            val syncJob = defaultScope.launch(ioDispatcher){
                // Each submit re-serializes the whole stock list as a JSON array string.
                // DeleteStock is added only when a deleted list was given.
                params["Stock"] = SabianUtilities.GetStandardGson().toJson(stock)
                deletedStock?.let {
                    params["DeleteStock"] = SabianUtilities.GetStandardGson().toJson(it)
                }
            }

            defaultScope.launch(defaultDispatcher) {
                // Waiting here guarantees the Stock and DeleteStock keys are in params before
                // setParams runs. Without it the request could be sent without them.
                syncJob.join()
                SabianOnlineHandler(context,
                    "https://api.example/v1/enterprise/factory",
                    object : SabianOnlineHandler.OnRequestListener{
                        override fun onBeforeLoad() {
                        }

                        override fun onSuccessLoad(response: String) {
                            try {
                                // The response must parse as JSON true; a false or any parse
                                // failure lands in the catch and is reported with status code -2.
                                val accepted: Boolean? = SabianUtilities.GetStandardGson().fromJson(response, Boolean::class.java)
                                if (accepted != true) throw Exception("The submit was not accepted")
                                // The shared FactoryStockHelper.stock list is emptied only after
                                // the server accepts. A rejected or failed submit leaves it
                                // intact. The created response carries the locally submitted list,
                                // not data from the server.
                                FactoryStockHelper.stock.clear()
                                data.postValue(state.created(StateData.Response(stock)))
                            }catch (ex:Exception){
                                data.postValue(state.error(StateData.Response<ArrayList<ProductStock>>("Internal Error", "Could not submit the data. Please try again", ex).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))
                            }
                        }

                        override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                            // Transport errors pass the handler's own title, message and status
                            // code straight through.
                            data.postValue(state.error(StateData.Response(title, errorResponse, statusCode)))
                        }
                }).setParams(params).post()
            }
        }

        override fun loadOffline() {
            data.postValue(state.creating())
            data.postValue(state.error(StateData.Response("No connection", "Please connect to the internet and try again", NortatraConfig.STATUS_CODE_NO_RESPONSE)))
        }
    }

    open fun get(warehouse: WareHouse, params: HashMap<String,String>){
        Loader(warehouse, params).load(context)
    }

    protected open inner class Loader(warehouse: WareHouse, params: HashMap<String,String>):IDataSource{
        private var warehouse: WareHouse = warehouse
        /**
         * Unlike Handler, no "action" key is set, so only the caller's map can add one.
         */
        private var params = HashMap<String,String>()

        init {
            this.params["WarehouseID"] = warehouse.ID.toString()
            this.params["UserID"] = currentUser?.UserID.toString()
            this.params["CompanyID"] = currentUser?.companyID.toString()
            this.params.putAll(params)
        }

        override fun load(context: Context) {
            if(SabianUtilities.IsNetworkOn(context)) loadOnline() else loadOffline()
        }

        override fun loadOnline() {
            // The warehouse ID goes both into the path and into the WarehouseID param.
            val uri = "https://api.example/v1/enterprise/factory/${warehouse.ID}"
            SabianOnlineHandler(context,
                uri,
                object : SabianOnlineHandler.OnRequestListener{
                    override fun onBeforeLoad() {
                        // Here the loading state is posted from the handler's onBeforeLoad
                        // callback. Handler instead posts creating itself.
                        data.postValue(state.loading())
                    }

                    override fun onSuccessLoad(response: String) {
                        try {
                            // Gson returns null for an empty body. For example, a response of ""
                            // becomes null, this throw fires, and the catch reports it with the
                            // exception status code.
                            val stocks = SabianUtilities.GetStandardGson().fromJson(response, Array<ProductStock>::class.java) ?: throw IllegalStateException("Empty stock response")
                            val list = ArrayList<ProductStock>()

                            // The list is filled on the IO dispatcher and success is posted only
                            // after join. So success arrives asynchronously after onSuccessLoad
                            // has returned, outside this try block.
                            val syncJob = defaultScope.launch(ioDispatcher) {
                                list.addAll(stocks)
                            }
                            defaultScope.launch(defaultDispatcher) {
                                syncJob.join()
                                data.postValue(state.success(StateData.Response(list)))
                            }

                        }catch (ex:Exception){
                            data.postValue(state.error(StateData.Response<ArrayList<ProductStock>>("Internal Error", "Could not load the data. Please try again", ex).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))
                        }
                    }

                    override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                        data.postValue(state.error(StateData.Response(title, errorResponse, statusCode)))
                    }
            }).setParams(params).get()
        }

        override fun loadOffline() {
            // With no network the Loader posts only the error, without a preceding loading state.
            // Handler posts creating first.
            data.postValue(state.error(StateData.Response("No connection", "Please connect to the internet and try again", NortatraConfig.STATUS_CODE_NO_RESPONSE)))
        }
    }

}
