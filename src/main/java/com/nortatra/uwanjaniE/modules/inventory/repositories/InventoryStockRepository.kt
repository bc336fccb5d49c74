/*
 * Fetches a party's inventory data from the backend and submits issued stock to it. Both
 * operations publish their loading, success and error states through one shared live data. get()
 * runs a LoadDataHandler, which adds the user and company IDs to the caller's params and sends a
 * GET. It parses the reply into InventoryData, copies that data's lists into InventoryHelper on a
 * background coroutine and posts success. post() runs an IssueStockHandler, which serializes the
 * stock into the params on an IO coroutine, waits for that job, then sends a POST. Both handlers
 * post an error at once, without any request, when the network is off.
 */
package com.nortatra.uwanjaniE.modules.inventory.repositories

import android.content.Context

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.inventory.helpers.InventoryHelper
import com.nortatra.uwanjaniE.modules.inventory.structures.InventoryData
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock

import kotlinx.coroutines.launch
import com.nortatra.uwanjani.helpers.NortatraConfig

/**
 * Observers call getData(), then trigger get() or post(). Both operations share the same mData and
 * state fields.
 */
open class InventoryStockRepository constructor(c: Context) : SabianRepository(c) {

    /**
     * A single stream for both handlers, so a get and a post running together interleave their
     * states on it.
     */
    protected var mData = StateLiveData<InventoryData>()
    /**
     * A builder reused for every value posted to mData.
     */
    protected var state = StateData<InventoryData>()

    /**
     * The caller's params map is changed in place: UserID, CompanyID and Stock are written into
     * it, replacing any entries the caller gave under those keys. context!! throws if the
     * repository holds no context.
     */
    open fun post(stock: List<ProductInventoryStock>, params: HashMap<String, String>) {
        return IssueStockHandler(stock, params).load(context!!)
    }

    /**
     * forID becomes the last path segment of the request URL. For example, 42 gives
     * .../inventory/42.
     */
    fun get(params: HashMap<String, String>, forID: Long) {
        return LoadDataHandler(forID,params).load(context!!)
    }

    fun getData(): StateLiveData<InventoryData> {
        return mData
    }

    /**
     * Holds the caller's params map itself, not a copy, so prepareParams writes into the map the
     * caller passed to get().
     */
    private inner class LoadDataHandler(partyID: Long, params: HashMap<String, String>) : IDataSource {
        private var partyID: Long = -1
        private var params = HashMap<String, String>()

        init {
            this.partyID = partyID
            this.params = params
        }

        private fun prepareParams() {
            val myParams = HashMap<String, String>()
            // A missing user yields empty strings for both IDs here.
            myParams["UserID"] = (currentUser?.UserID ?: "").toString()
            myParams["CompanyID"] = (currentUser?.companyID ?: "").toString()
            params.putAll(myParams)
        }

        override fun load(context: Context) {
            // The network check picks between a request and an immediate error state.
            if (SabianUtilities.IsNetworkOn(context)) {
                loadOnline()
            } else {
                loadOffline()
            }
        }

        override fun loadOffline() {
            // Posts only an error here, with no loading state before it.
            mData.postValue(state.error(StateData.Response("No Internet Connection", "Please check your connection and try again", NortatraConfig.STATUS_CODE_NO_RESPONSE)))
        }

        override fun loadOnline() {
            prepareParams()
            SabianOnlineHandler(context!!, "https://backend.example/api/v1/enterprise/inventory/$partyID", object : SabianOnlineHandler.OnRequestListener {
                override fun onBeforeLoad() {
                    // Loading is posted before the request goes out, so observers can show
                    // progress.
                    mData.postValue(state.loading())
                }

                override fun onSuccessLoad(responseStr: String) {
                    //Hide dialog
                    SabianUtilities.hideLoadingDialog()

                    try {
                        // Convert json into object
                        val data = SabianUtilities.GetStandardGson().fromJson(responseStr, InventoryData::class.java)
                        // sync runs on the IO dispatcher and is not awaited. Success is posted
                        // right after it is launched, so InventoryHelper may still hold its
                        // earlier lists when observers receive the data.
                        defaultScope.launch(ioDispatcher) {
                            sync(data)
                        }

                        // Post back
                        mData.postValue(state.success(StateData.Response(data)))

                    } catch (e: Exception) {
                        // Post error back
                        mData.postValue(state.error(StateData.Response<InventoryData>("Internal Error", "We've encountered an error completing your request.Please try again", e).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))
                        // Both the raw body and the exception message are logged, to trace replies
                        // that fail to parse.
                        SabianUtilities.WriteLog("Response text $responseStr")
                        SabianUtilities.WriteLog("Exception error ${e.message}")
                        e.printStackTrace()
                    }
                }

                // A null title or body falls back to the default text; the status code is passed
                // through as given.
                override fun onErrorLoad(title: String?, errorResponse: String?, statusCode: Int) {
                    //Post error back
                    mData.postValue(state.error(StateData.Response(title
                            ?: "Error", errorResponse
                            ?: "Could not load. Please try again", statusCode)))
                }

            })
                    .setParams(params)
                    .get()
        }

        /**
         * Each of the four lists is first reset to empty, then replaced by a copy of the matching
         * array when that array is non-null. A null array in the reply therefore leaves an empty
         * list rather than the previous one. InventoryHelper.init runs before any list is
         * assigned.
         */
        fun sync(data: InventoryData) {


            InventoryHelper.init(context!!)
            InventoryHelper.catalog = ArrayList()
            data.catalog?.let {
                InventoryHelper.catalog = ArrayList(it.toList())
                SabianUtilities.WriteLog("Ang The inventory has been set ${it.size}")
            } ?: SabianUtilities.WriteLog("Ang No inventory has been set")

            InventoryHelper.categories = ArrayList()
            data.categories?.let {
                InventoryHelper.categories = ArrayList(it.toList())
                SabianUtilities.WriteLog("Ang The inventory categories have been set ${it.size}")
            } ?: SabianUtilities.WriteLog("Ang No inventory categories have been set")

            InventoryHelper.conditions = ArrayList()
            data.conditions?.let {
                InventoryHelper.conditions = ArrayList(it.toList())
                SabianUtilities.WriteLog("Ang The inventory conditions have been set ${it.size}")
            } ?: SabianUtilities.WriteLog("Ang No inventory conditions have been set")

            InventoryHelper.statuses = ArrayList()
            data.stockStatuses?.let {
                InventoryHelper.statuses = ArrayList(it.toList())
                SabianUtilities.WriteLog("Ang The inventory statuses have been set ${it.size}")
            } ?: SabianUtilities.WriteLog("Ang No inventory statuses have been set")

        }
    }

    /**
     * Protected, so subclasses that override post() can still use it. Both stock and params are
     * public vars.
     */
    protected inner class IssueStockHandler(var stock: List<ProductInventoryStock>, var params: HashMap<String, String>) :
        IDataSource {


        private fun prepareParams() {
            val myParams = HashMap<String, String>()
            // Unlike the loader, a missing user here turns each ID into the text "null".
            myParams["UserID"] = (currentUser?.UserID).toString()
            myParams["CompanyID"] = (currentUser?.companyID).toString()

            params.putAll(myParams)

            // The Stock entry carries the whole stock list as one JSON array string.
            params["Stock"] = SabianUtilities.GetStandardGson().toJson(stock)
        }

        override fun load(context: Context) {
            if (!SabianUtilities.IsNetworkOn(context)) {
                loadOffline()
            } else {
                loadOnline()
            }
        }

        override fun loadOnline() {
            // Creating is posted before the params are built, so observers see progress during
            // serialization as well.
            mData.postValue(state.creating())

            // Serialize the params in the background, then submit once that is done
            val job = defaultScope.launch(ioDispatcher) {
                prepareParams()
            }

            // join() makes sure Stock and the IDs are in params before setParams reads the map.
            defaultScope.launch(defaultDispatcher) {
                job.join()
                SabianOnlineHandler(context!!, "https://backend.example/api/v1/enterprise/inventory?action=issue", object : SabianOnlineHandler.OnRequestListener {
                    // Left empty because the creating state was already posted.
                    override fun onBeforeLoad() {

                    }

                    override fun onSuccessLoad(responseStr: String) {
                        try {
                            // A body that fails to parse, or parses as false, goes to the error
                            // branch.
                            val status = SabianUtilities.GetStandardGson().fromJson(responseStr, Boolean::class.java)
                            // A Gson result of null, which a "null" body can produce, also fails
                            // this check, as does false.
                            if (status != true) throw IllegalStateException("Submission was not accepted")
                            // The created state carries the submitted stock, not data from the
                            // server, because the body holds only a boolean.
                            val data = InventoryData()
                            data.stock = stock.toTypedArray()

                            mData.postValue(state.created(StateData.Response(data)))
                        } catch (e: Exception) {
                            mData.postValue(state.error(StateData.Response<InventoryData>("Internal Error", "We've encountered an error completing your request.Please try again", e).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))
                            SabianUtilities.WriteLog("Response text $responseStr")
                            SabianUtilities.WriteLog("Exception error ${e.message}")
                            e.printStackTrace()
                        }
                    }

                    override fun onErrorLoad(title: String?, errorResponse: String?, statusCode: Int) {
                        mData.postValue(state.error(StateData.Response(title
                                ?: "Error", errorResponse
                                ?: "Could not submit. Please try again", statusCode)))
                        SabianUtilities.WriteLog("Error $title : $errorResponse")
                    }
                })
                        .setParams(params)
                        .post()
            }

        }

        /**
         * Posts only an error here; no creating state precedes it.
         */
        override fun loadOffline() {
            mData.postValue(state.error(StateData.Response("No Internet Connection", "Please connect to the internet and try again", NortatraConfig.STATUS_CODE_NO_RESPONSE)))
        }

    }

}
