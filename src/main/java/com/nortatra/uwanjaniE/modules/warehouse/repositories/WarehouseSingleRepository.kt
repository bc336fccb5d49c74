/*
 * Loads the stock of a single warehouse and publishes it through an observable state holder. A
 * call to get builds a Loader, which takes the network path when the device reports connectivity
 * and otherwise reads the local stock store. Online, the JSON response is parsed, prices and stock
 * are written locally on the IO dispatcher, and success is posted only after that write job
 * finishes. Offline, the stored stock rows for the warehouse are read back and wrapped as
 * ProductStockOrder items. Every outcome, failures included, reaches observers through the shared
 * data field.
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
import com.nortatra.uwanjaniE.modules.warehouse.helpers.WarehouseHelper
import com.nortatra.uwanjaniE.modules.warehouse.structures.WarehouseStockData
import com.nortatra.uwanjaniE.structures.ProductStockOrder
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.utilities.ProductStockManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class WarehouseSingleRepository(context: Context,
                                scope: CoroutineScope = GlobalScope,
                                private val stockManager: ProductStockManager = ProductStockManager(context)) : SabianRepository(context, scope) {

    /**
     * Single output stream shared by every Loader, so each get call posts into the same LiveData
     * and observers see the most recent result.
     */
    val data = StateLiveData<WarehouseStockData>()
    private val state = StateData<WarehouseStockData>()

    fun get(warehouse: WareHouse, params: HashMap<String, String>){
        Loader(warehouse, params).load(context)
    }

    private inner class Loader(var warehouse: WareHouse, params: HashMap<String, String>): SabianRepository.IDataSource{

        private val params = HashMap<String, String>()

        init {
            // The user keys are set before putAll, so caller params with the same keys replace
            // them; with no current user, toString on null gives the text "null".
            this.params["UserID"] = currentUser?.UserID.toString()
            this.params["CompanyID"] = currentUser?.companyID.toString()
            this.params.putAll(params)
        }

        override fun load(context: Context) {
            // The path is chosen once per load, and an online failure posts an error instead of
            // falling back to the local store.
            if(SabianUtilities.IsNetworkOn(context))
                loadOnline()
            else loadOffline()
        }

        override fun loadOnline() {
            SabianOnlineHandler(context, "https://warehouse-api.example/api/v1/enterprise/warehouse/" + warehouse.ID, object : SabianOnlineHandler.OnRequestListener{

                override fun onBeforeLoad() {
                    data.postValue(state.loading())
                }

                override fun onSuccessLoad(response: String) {
                    try {
                        val item = SabianUtilities.GetStandardGson().fromJson(response, WarehouseStockData::class.java)

                        // The Job is kept so the publishing coroutine below can join it.
                        val sort = defaultScope.launch(ioDispatcher) {
                            sync(item)
                        }

                        // Publish only after the local store has been updated
                        defaultScope.launch (defaultDispatcher) {
                            sort.join()
                            data.postValue(state.success(StateData.Response(item)))
                        }

                    }catch (e: Exception){
                        // Parse failures post an error tagged with the exception status code, and
                        // the raw response is logged for inspection.
                        data.postValue(state.error(StateData.Response<WarehouseStockData>(context.getString(R.string.status_error_internal_title), context.getString(R.string.status_error_internal_message), e).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))
                        SabianUtilities.WriteLog("The error exception is " + e.message)
                        SabianUtilities.WriteLog("The server response is $response")
                        e.printStackTrace()
                    }
                }

                override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                    data.postValue(state.error(StateData.Response<WarehouseStockData>(title, errorResponse, statusCode)))
                }

            })
                .setParams(params)
                .get()
        }

        /**
         * Refreshes WarehouseHelper, records each SKU's price, then replaces the locally stored
         * stock keyed by "warehouse" and this warehouse's ID.
         */
        fun sync(data: WarehouseStockData){
            val context = this@WarehouseSingleRepository.context
            WarehouseHelper.init(context, false)

            data.currentStock?.forEach { prod ->
                WarehouseHelper.setWarehousePriceFor(prod.sku, prod.sku.price)
            }

            // A null currentStock is stored as an empty list, so storeAll still runs for this
            // warehouse.
            stockManager.storeAll(data.currentStock?.toList() ?: emptyList() , "warehouse", warehouse.ID)
        }

        override fun loadOffline() {
            data.postLoading()

            // Written inside the async block and read only after await, which orders the write
            // before the read.
            var e: Throwable? = null

            val postTask = defaultScope.async(ioDispatcher) {
                try {
                    // A fresh WarehouseStockData with only currentStock filled from the stored
                    // rows.
                    return@async WarehouseStockData().apply {
                        currentStock = stockManager.getAll("warehouse", warehouse.ID).map { ProductStockOrder(it) }.toTypedArray()
                    }
                }catch (exception: Exception){
                    e = exception
                    return@async null
                }
            }

            defaultScope.launch (defaultDispatcher) {
                val posts = postTask.await()

                // The branch is chosen by e, not by posts; posts is null only when the catch ran,
                // so the non-null assertion holds on the success branch.
                if(e != null){
                    data.postValue(state.error(StateData.Response<WarehouseStockData>(context.getString(R.string.status_error_internal_title), context.getString(R.string.status_error_internal_message), e!!).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))
                    e?.printStackTrace()
                    SabianUtilities.WriteLog("Error ${e?.message}")
                }else data.postSuccess(StateData.Response(posts!!))
            }
        }

    }

}
