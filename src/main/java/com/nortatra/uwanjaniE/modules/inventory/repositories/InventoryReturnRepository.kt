/*
 * Submits returned inventory stock and loads one party's inventory over the network, and reports
 * each outcome as a state posted to the inherited mData. post hands the stock list to
 * ReturnStockHandler. That handler updates each item, adds user and company IDs to the request
 * params, serializes the stock as JSON and POSTs it. LoadDataHandler adds the same IDs, sends a
 * GET for one party and parses the body as InventoryData. Both handlers check connectivity first
 * and, when offline, post an error without sending any request.
 */
package com.nortatra.uwanjaniE.modules.inventory.repositories

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.inventory.structures.InventoryData
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock
import kotlinx.coroutines.launch
import com.nortatra.uwanjani.helpers.NortatraConfig

class InventoryReturnRepository(c: Context) : InventoryStockRepository(c) {

    /**
     * Each call builds a new handler over the caller's list and map, so the caller's params map
     * gets the added keys.
     */
    override fun post(stock: List<ProductInventoryStock>, params: HashMap<String, String>) {
        ReturnStockHandler(stock, params).load(context)
    }

    protected inner class ReturnStockHandler(private val stock: List<ProductInventoryStock>, private val params: HashMap<String, String>) : SabianRepository.IDataSource {

        /**
         * Mutates the caller's items: currentStock is overwritten with getTotalItems(), and a null
         * conditionList becomes an empty conditions array.
         */
        private fun prepareParams() {
            for (item in stock) {
                item.currentStock = item.getTotalItems()
                item.conditions = item.conditionList?.toTypedArray() ?: arrayOf()
            }

            // toString() is called on a nullable value here, so a missing user or ID is sent as
            // the text "null". LoadDataHandler sends an empty string in that case.
            val extraParams = hashMapOf(
                    "UserID" to currentUser?.UserID.toString(),
                    "CompanyID" to currentUser?.companyID.toString()
            )

            params.putAll(extraParams)
            // Serialized after the loop so the JSON carries the updated currentStock and
            // conditions values.
            params["Stock"] = SabianUtilities.GetStandardGson().toJson(stock)
        }

        override fun load(context: Context) {
            if (SabianUtilities.IsNetworkOn(context))
                loadOnline()
            else
                loadOffline()
        }

        override fun loadOffline() {
            // Posts the no-response status code without contacting the server.
            mData.postValue(state.error(StateData.Response("No Internet Connection", "Please connect to the internet and try again", NortatraConfig.STATUS_CODE_NO_RESPONSE)))
        }

        override fun loadOnline() {
            // The creating state is posted before serialization starts, so observers see progress
            // even while the JSON is being built.
            mData.postValue(state.creating())

            // Serialization runs on the IO dispatcher. The second coroutine joins this job, so
            // params already holds "Stock" when setParams reads it.
            val serializeJob = defaultScope.launch(ioDispatcher) {
                prepareParams()
            }

            defaultScope.launch(defaultDispatcher) {
                //Wait for Serialization to complete
                serializeJob.join()

                SabianOnlineHandler(
                        context,
                        "https://inventory-api.example/api/v1/enterprise/inventory?action=return",
                        object : SabianOnlineHandler.OnRequestListener {

                            override fun onBeforeLoad() {}

                            override fun onErrorLoad(title: String?, errorResponse: String?, statusCode: Int) {
                                mData.postValue(state.error(
                                        StateData.Response(title
                                                ?: "Error", errorResponse
                                                ?: "Could not submit. Please try again", statusCode)))
                            }

                            override fun onSuccessLoad(response: String?) {
                                try {
                                    // A body Gson cannot read as a Boolean, or a false one, throws
                                    // and ends in the -2 error.
                                    val status = SabianUtilities.GetStandardGson().fromJson(response, Boolean::class.java)
                                    // Only a literal true proceeds. A null status, which Gson
                                    // returns for an empty body, is rejected the same way as
                                    // false.
                                    if (status != true) throw IllegalStateException("Submission was not accepted")
                                    val data = InventoryData().also {
                                        // The created result echoes the submitted list, already
                                        // updated by prepareParams, rather than data read from the
                                        // response.
                                        it.stock = stock.toTypedArray()
                                    }
                                    mData.postValue(state.created(StateData.Response(data)))
                                } catch (e: Exception) {
                                    // Parse failures and rejections get the exception status code.
                                    // Transport errors arrive through onErrorLoad with the
                                    // handler's own statusCode.
                                    mData.postValue(state.error(StateData.Response<InventoryData>("Internal Error", "We've encountered an error completing your request.Please try again", e).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))

                                    SabianUtilities.WriteLog("Response text " + response)
                                    SabianUtilities.WriteLog("Exception error " + e.message)

                                    e.printStackTrace()
                                }
                            }

                        }).setParams(params).post()
            }
        }
    }

    protected inner class LoadDataHandler (private val partyID: Long, private val params: HashMap<String, String>) : SabianRepository.IDataSource {

        /**
         * Unlike the return path, a missing user or ID becomes an empty string.
         */
        private fun prepareParams() {
            val extraParams = hashMapOf(
                    "UserID" to (currentUser?.UserID?.toString() ?: ""),
                    "CompanyID" to (currentUser?.companyID?.toString() ?: "")
            )
            params.putAll(extraParams)
        }

        override fun load(context: Context) {
            if (SabianUtilities.IsNetworkOn(context))
                loadOnline()
            else
                loadOffline()
        }

        override fun loadOffline() {
            mData.postValue(state.error(StateData.Response("No Internet Connection", "Please check your connection and try again", NortatraConfig.STATUS_CODE_NO_RESPONSE)))
        }

        override fun loadOnline() {
            // Runs synchronously on the calling thread before the GET is built, with no coroutine
            // as in the return path.
            prepareParams()
            SabianOnlineHandler(
                    context, "https://inventory-api.example/api/v1/enterprise/inventory/" + partyID,
                    object : SabianOnlineHandler.OnRequestListener {

                        override fun onBeforeLoad() {
                            // The loading state is posted from the handler's onBeforeLoad
                            // callback, not before the request is created.
                            mData.postValue(state.loading())
                        }

                        override fun onErrorLoad(title: String?, errorResponse: String?, statusCode: Int) {
                            mData.postValue(state.error(StateData.Response(title
                                    ?: "Error", errorResponse ?: "Could not load. Please try again", statusCode)))
                        }

                        override fun onSuccessLoad(response: String?) {
                            SabianUtilities.hideLoadingDialog()

                            try {
                                // The whole body is read as InventoryData. A malformed body throws
                                // into the catch, which logs the raw response and posts the
                                // exception status code.
                                val data = SabianUtilities.GetStandardGson().fromJson(response, InventoryData::class.java)

                                mData.postValue(state.success(StateData.Response(data)))
                            } catch (e: Exception) {
                                mData.postValue(state.error(StateData.Response<InventoryData>("Internal Error", "We've encountered an error completing your request.Please try again", e).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))

                                SabianUtilities.WriteLog("Response text " + response)
                                SabianUtilities.WriteLog("Exception error " + e.message)

                                e.printStackTrace()
                            }
                        }

                    }).setParams(params).get()
        }
    }

}
